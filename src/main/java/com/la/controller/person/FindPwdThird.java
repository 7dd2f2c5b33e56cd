/*
 * Final step of password recovery. It checks that the new password has at least 6 characters and
 * matches the confirmation, then sends it with resetPwd. On success it clears the stored "token"
 * share file, sets result code 17 and finishes; the earlier steps pass that code up and close in
 * turn.
 */
package com.la.controller.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.service.bus.UserCenterService;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

public class FindPwdThird extends BaseActivityManager implements View.OnClickListener {
	private Button btn_submit;
	private EditText new_pwd, algin_new_pwd;
	private UserCenterService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_third);
		setResult(10);
		// The keyboard starts hidden, and the window resizes when it opens so the fields stay
		// visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		userService = new UserCenterService(mContext);
		initView();
	}

	private void initView() {
		initActionBarView("找回密码");
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		algin_new_pwd = (EditText) findViewById(R.id.algin_new_pwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	public void updatePwd() {
		if (checkNewPwd()) {
			userService.resetPwd(new_pwd.getText().toString(), initHandler(), mContext);
		}
	}

	public boolean checkNewPwd() {
		// An empty entry or one shorter than 6 characters is rejected; "abc12" has length 5 and
		// fails this check.
		if (StringUtils.isEmpty(new_pwd.getText().toString()) || new_pwd.getText().length() < 6) {
			UIHelper.showToast(mContext, "密码为至少为6个字符");
			return false;
		} else if (!new_pwd.getText().toString().equals(algin_new_pwd.getText().toString())) {
			UIHelper.showToast(mContext, "两次密码不一致");
			return false;
		}
		return true;
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null && msg.what == 0) {
					UIHelper.showToast(mContext, "设置新密码成功");
					// The "token" share file is cleared after the reset succeeds.
					SharedPrefenceOperat.clearShareFile(mContext, "token");
					// Code 17 tells FindPwdSecond and FindPwdFrist, through their
					// onActivityResult, to finish too.
					setResult(17);
					onFinish();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			updatePwd();
			break;
		default:
			break;
		}
	}
}
