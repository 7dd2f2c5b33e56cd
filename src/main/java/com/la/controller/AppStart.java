/*
 * Startup screen that clears any stored login, then fires two async requests, one for settings and
 * one for auto-login. It opens the main tabs once both have succeeded, or sooner when a path needs
 * no wait. A 10 ms alpha animation orders the work: its start sends the settings request, and its
 * end builds the avatar table and tries to log in. Replies come back through handlers from
 * initHandler, which set isLogin and isGetAttr. The tabs open when both flags are true, or
 * directly on a -1 reply with arg1 1 or on any other what value.
 */
package com.la.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.la.R;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

/**
 * 应用启动类：显示欢迎界面并跳转到主界面
 */
public class AppStart extends BaseActivityManager {

	private LinearLayout appstart;
	 private UserCenterService userService;
	 
	 private boolean isLogin,isGetAttr; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_start);
		// Because of this logout, getLoginUserInfo returns nothing until the auto-login reply
		// stores the user again.
		appContext.logutUser();

		appstart = (LinearLayout) findViewById(R.id.appstart);
		userService = new UserCenterService(mContext);
		starAnimation();
	}

	private void login() {
		String username = SharedPrefenceOperat
				.getNumPasswd(mContext);
		boolean isAutoLogin = SharedPrefenceOperat.getAutoLogin(mContext);
		// With auto-login on but no saved token, no request is sent and the tabs open at once, as
		// without auto-login.
		if (isAutoLogin) {
			String token = SharedPrefenceOperat.getLoginToken(mContext);
				if (!StringUtils.isEmpty(token)) {
					// Sends the saved token together with the stored username, an empty password
					// and the JPush registration id.
					userService.login(isAutoLogin, token, username, "",
							JPushInterface.getRegistrationID(mContext),
							"Android", initHandler(), mContext);
				} else {
					openTabs();
				}
			}
		else {
			openTabs();
		}
	}

	/**
	 * Each call creates a new Handler, but the flags are fields of the activity. So the settings
	 * reply and the login reply can arrive on different handlers and still combine.
	 */
	Handler initHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null) {
					if (msg.what == 0) {
						// arg1 1 means a successful login: the token is saved, auto-login stays on
						// and the user is cached in AppContext.
						if (msg.arg1 == 1) {
							UserModel user = (UserModel) msg.obj;
							SharedPrefenceOperat.saveToken(user.getToken(),
									mContext);
							SharedPrefenceOperat.setAutoLogin(mContext, true);
							appContext.initLoginInfo(user);
							isLogin = true;
							if (isLogin && isGetAttr) {
								openTabs();
							}
						} 
						else if (msg.arg1 == 2) {	
							// arg1 2 means the settings reply has arrived; the tabs still wait for
							// the login flag.
							isGetAttr = true;
							if (isLogin && isGetAttr) {
								openTabs();
							}
						} else if (msg.arg1 == 6) {
							// arg1 6 only records that the device is registered; it opens nothing.
							SharedPrefenceOperat
									.setDerviceRegister(mContext, true);
						}
					} else if (msg.what == -1) {
						if (msg.arg1 == 1) {
							openTabs();
						} 
					} else {
						openTabs();
					}
				}
			}
		};
	}

	public void openTabs() {
		UIHelper.openTabs(mContext);
		onFinish();
	}

	/**
	 * 获取系统默认属性
	 */
	private void getAttrs() {
		String deviceToken = SharedPrefenceOperat.getPushToken(mContext);
		int appStarts = SharedPrefenceOperat.getAppStarts(mContext);
		// The start counter is raised and saved before the request, so the start is counted even
		// if the request fails. For example, a stored 4 is saved and sent as 5.
		appStarts++;
		SharedPrefenceOperat.setAppStarts(mContext, appStarts);

		userService.getSettings(deviceToken, appStarts, mContext, initHandler());
	}

	public void starAnimation() {
		// Alpha from 1 to 1 leaves the view unchanged; the animation only acts as a short timer
		// whose start and end callbacks order the work.
		AlphaAnimation start_anima = new AlphaAnimation(1.0f, 1.0f);
		start_anima.setDuration(10);
		appstart.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 异步请求系统属性
				getAttrs();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				appContext.initAvatars();
				// 检查登录状态并登录
				login();
			}
		});
	}

}
