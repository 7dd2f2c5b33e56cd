/*
 * Second step of password recovery. It shows the masked phone from step one, sends an SMS code to
 * the phone number the user types (using the captcha carried over), and submits that code with the
 * phone to validatePhone. In the shared handler, arg1 3 means the SMS was sent and starts a
 * 60-second countdown on the send button. arg1 1 means the phone was validated and opens the third
 * step. Result code 10 is set on create, and result code 17 from the next screen is passed up.
 */
package com.la.controller.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.service.bus.UserCenterService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

public class FindPwdSecond extends BaseActivityManager implements View.OnClickListener {
	/**
	 * Holds the countdown started by the latest successful send. onDestroy cancels it.
	 */
	private TimeCount time;
	private TextView tv_phone;
	private Button btn_get, btn_next;
	private String maskPhone, captcha;
	private EditText edit_vcode, edit_phone;
	private UserCenterService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_second);
		userService = new UserCenterService(mContext);
		initIntent();
		initView();
		setResult(10);
		loadData();
	}

	/**
	 * A missing intent or an empty maskPhone extra calls onFinish. onCreate still goes on to
	 * initView and loadData, with maskPhone left null.
	 */
	private void initIntent() {
		if (getIntent() == null) {
			onFinish();
		} else if (StringUtils.isEmpty(getIntent().getStringExtra("maskPhone"))) {
			onFinish();
		} else {
			maskPhone = getIntent().getStringExtra("maskPhone");
			captcha = getIntent().getStringExtra("captcha");
		}
	}

	private void initView() {
		initActionBarView("找回密码");
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_vcode = (EditText) findViewById(R.id.edit_vcode);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_get = (Button) findViewById(R.id.btn_get);
		btn_get.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Next stays unclickable until both the phone and the code field are non-empty;
		// checkGetPhoneCode re-checks this after every edit.
		btn_next.setClickable(false);
		edit_phone.addTextChangedListener(new TextWatcher() {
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
		edit_vcode.addTextChangedListener(new TextWatcher() {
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
		tv_phone.setText(maskPhone);
	}

	private void checkGetPhoneCode() {
		if (StringUtils.isEmpty(edit_phone.getText().toString())) {
			changeBtn(false);
		} else if (StringUtils.isEmpty(edit_vcode.getText().toString())) {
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
	public void onDestroy() {
		if (time != null)
			time.cancel();
		super.onDestroy();
	}

	/***************************************************
	 * 倒数计时器
	 ***************************************************/
	class TimeCount extends CountDownTimer {
		/**
		 * Called with a 60000 ms total and a 1000 ms interval, so onTick runs about once a second
		 * for a minute.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the send button's enabled state, background, text color and label once the
			// minute is over.
			btn_get.setEnabled(true);
			btn_get.setBackgroundResource(R.drawable.blue_round_unfocus);
			btn_get.setTextColor(Color.WHITE);
			btn_get.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// The seconds shown are millisUntilFinished divided by 1000, rounded down: 45500 ms
			// left shows "45s".
			btn_get.setEnabled(false);
			btn_get.setBackgroundResource(R.color.gray);
			btn_get.setText("立即获取(" + millisUntilFinished / 1000 + "s)");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			userService.validatePhone(edit_vcode.getText().toString(), edit_phone.getText().toString(), initHandler(),
					mContext);
			break;
		case R.id.btn_get:
			// The send request needs a typed phone number; without one only a toast is shown.
			if (StringUtils.isEmpty(edit_phone.getText().toString())) {
				UIHelper.showToast(mContext, "手机号不能为空");
				return;
			}
			// The captcha from step one is sent together with the phone number typed here.
			userService.sendValidateCode(captcha, edit_phone.getText().toString(), initHandler(), mContext);
			break;
		default:
			break;
		}
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null && msg.what == 0) {
					if (msg.arg1 == 3) {
						// Each successful send creates and starts a new timer and stores it in
						// time.
						time = new TimeCount(60 * 1000, 1000);
						time.start();
						UIHelper.showToast(mContext, "发送验证码短信成功,请注意查收");
					} else if (msg.arg1 == 1) {
						UIHelper.openFindPwdThird(mContext);
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case 17:
			setResult(17);
			onFinish();
			break;
		}
	}
}
