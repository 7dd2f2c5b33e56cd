/*
 * First step of password recovery. The user enters a username and the text of a captcha image, and
 * Next sends both to findPhoneMask. One handler factory serves both requests: arg1 1 carries the
 * captcha image bytes, and arg1 2 carries the masked phone and opens the second step together with
 * the typed captcha. Result code 10 is set on create. A result code 17 coming back from the next
 * screen is set here too, and the screen finishes.
 */
package com.la.controller.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.service.bus.UserCenterService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

public class FindPwdFrist extends BaseActivityManager implements View.OnClickListener {
	private Button btn_next;
	private EditText edit_code, edit_username;
	private ImageView img_code;
	private UserCenterService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_frist);
		userService = new UserCenterService(mContext);
		initView();
		setResult(10);
		loadData();
	}

	private void initView() {
		initActionBarView("找回密码");
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_code = (EditText) findViewById(R.id.edit_code);
		img_code = (ImageView) findViewById(R.id.img_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		img_code.setOnClickListener(this);
		// Next starts off unclickable. After each edit to either field, checkGetPhoneCode enables
		// it only when both fields are non-empty.
		btn_next.setClickable(false);
		edit_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkGetPhoneCode();
			}
		});
		edit_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkGetPhoneCode();
			}
		});
	}

	/**
	 * Example: username "amy" with an empty code disables Next; typing "x7k2" into the code field
	 * enables it.
	 */
	private void checkGetPhoneCode() {
		if (StringUtils.isEmpty(edit_username.getText().toString())) {
			changeBtn(false);
		} else if (StringUtils.isEmpty(edit_code.getText().toString())) {
			changeBtn(false);
		} else {
			changeBtn(true);
		}
	}

	private void changeBtn(boolean isCanClick) {
		if (isCanClick) {
			btn_next.setClickable(true);
			btn_next.setBackgroundResource(R.drawable.blue_round_unfocus);
		} else {
			btn_next.setClickable(false);
			btn_next.setBackgroundResource(R.color.gray_btn);
		}
	}

	@Override
	public void loadData() {
		// The captcha image cannot be tapped until the first image arrives; the handler makes it
		// clickable again when it gets the bytes with arg1 1.
		img_code.setClickable(false);
		getCheckCode();
	}

	public void getCheckCode() {
		userService.getCodeImg(initHandler(), mContext);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_code:
			getCheckCode();
			break;
		case R.id.btn_next:
			userService.findPhoneMask(edit_code.getText().toString(), edit_username.getText().toString(), mContext,
					initHandler());
			break;
		}
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 marks success, and arg1 tells which request answered. Any other message
				// is ignored.
				if (msg != null && msg.what == 0) {
					if (msg.arg1 == 1) {
						byte[] bt = (byte[]) msg.obj;
						Bitmap bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
						img_code.setImageBitmap(bm);
						img_code.setClickable(true);
					} else if (msg.arg1 == 2) {
						// msg.obj becomes the masked phone for the next screen. The captcha passed
						// along is the text typed here.
						UIHelper.openFindPwdSecond(mContext, msg.obj.toString(), edit_code.getText().toString());
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result code 17 is handled. It is passed up to this screen's own caller, and this
		// screen closes.
		switch (resultCode) {
		case 17:
			setResult(17);
			onFinish();
			break;
		}
	}
}
