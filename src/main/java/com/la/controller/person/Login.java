/*
 * Presents a login form, prefills the username kept in shared preferences, and checks the typed
 * name and password before sending them through UserCenterService. The request also carries the
 * JPush registration ID and the platform string "Android". The service replies through a Handler
 * from initHandler. On what == 0, that handler saves the token, the username and the auto-login
 * flag, hands the user to the application context, and sends an "ACTION_LOGUT_LOGIN" broadcast
 * before this screen closes. A child activity that returns result code 16 triggers the same
 * broadcast and close.
 */
package com.la.controller.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

/**
 * 用户登录界面
 */
public class Login extends BaseActivityManager implements View.OnClickListener {
	private final String TAG = "Login";
	private Button btn_go_register, btn_login;
	private EditText loginName, loginPwd;
	private ImageView close;
	private Button btn_forget_pwd;
	private int resultCode;// 结果码
	private UserCenterService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The service is built once per activity and must exist before the login button can be
		// pressed.
		userService=new UserCenterService(mContext);
		initView();
		// Runs after initView because it writes into loginName, which is null until findViewById
		// has run.
		getBeforeData();
	}

	/**
	 * 初始化页面控件
	 * 
	 */

	private void initView() {
		loginName = (EditText) findViewById(R.id.login_name);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		btn_go_register = (Button) findViewById(R.id.btn_go_register);
		btn_go_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		// 找回密码
		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
		btn_forget_pwd.setOnClickListener(this);
	}

	private void getBeforeData() {
		// An empty stored value leaves the name field blank.
		String username = SharedPrefenceOperat.getNumPasswd(mContext);
		if (!StringUtils.isEmpty(username))
			loginName.setText(username);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onFinish();
			break;
		case R.id.btn_go_register:
			UIHelper.openRegister(mContext);
			break;
		case R.id.btn_forget_pwd:
			// 找回密码
			UIHelper.openFindPwdFrist(mContext);
			break;
		case R.id.btn_login:
			// 用户登录
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录
	 */
	public void login() {
		if (checkLogin()) {
			
			// The handler is built with isAutoLogin false, so a successful reply also stores the
			// typed username.
			userService.login(false, "",
					loginName.getText().toString(), loginPwd.getText().toString(),JPushInterface.getRegistrationID(mContext),"Android", initHandler(false),mContext);
		}
	}

	/**
	 * Only the first failing check shows a toast, and the method returns true only when both
	 * checks pass.
	 */
	public boolean checkLogin() {
		boolean flag = false;
		// The password must be 6 to 16 characters inclusive: 5 characters fails, 6 and 16 pass, 17
		// fails.
		if (StringUtils.isEmpty(loginName.getText().toString())) {
			UIHelper.showToast(mContext, "用户名格式不正确");
		} else if (StringUtils.isEmpty(loginPwd.getText().toString())
				|| StringUtils.length(loginPwd.getText().toString()) < 6
				|| StringUtils.length(loginPwd.getText().toString()) > 16) {
			UIHelper.showToast(mContext, "密码格式不正确");
		} else
			flag = true;
		return flag;
	}

	/**
	 * 处理提交登录后返回信息
	 */
	private Handler initHandler(final boolean isAutoLogin) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 0 counts as success; any other message is ignored and the form
				// stays open.
				if (msg != null && msg.what == 0) {
					UserModel user = (UserModel) msg.obj;
					SharedPrefenceOperat.saveToken(user.getToken(), mContext);
					// The name is read from the field when the reply arrives, so an edit made
					// after submitting is what gets saved.
					if (!isAutoLogin)
						SharedPrefenceOperat.saveNum(mContext, loginName.getText().toString());
					SharedPrefenceOperat.setAutoLogin(mContext, true);
					appContext.initLoginInfo(user);// 初始化登录后的全局变量
					sendBrocatReciver();
				}
			}
		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This switches on resultCode, not requestCode, so any child that returns 16 triggers the
		// broadcast.
		switch (resultCode) {
		case 16:
			sendBrocatReciver();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送广播
	 */
	private void sendBrocatReciver(){
		Intent intent = new Intent();  
        // Receivers must filter on this exact action string.
        intent.setAction("ACTION_LOGUT_LOGIN");  
        mContext.sendBroadcast(intent);  
		// Closes only after the broadcast has been sent.
		onFinish();
	}

}
