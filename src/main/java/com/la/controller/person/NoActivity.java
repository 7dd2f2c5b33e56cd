/*
 * Acts as a screen that shows only a layout and reads the "type" and "message" extras. When type
 * is "offline", it clears the unread counts, logs the user out, finishes every activity that
 * AppManager tracks, opens the tabs screen with the type and message, then closes itself. Any
 * other type leaves it open.
 */
package com.la.controller.person;

import android.os.Bundle;

import com.la.R;
import com.la.controller.AppManager;
import com.la.controller.BaseActivityManager;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;

/**
 * @description: 无界面的activity(可以控制启动其他activity 也可以执行无参数的activity)
 */

public class NoActivity extends BaseActivityManager {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_a);
		initIntent();
	}

	/**
	 * @description:获取控制Activity的参数
	 */
	private void initIntent() {
		String type = getIntent().getStringExtra("type");
		String message = getIntent().getStringExtra("message");
		if ("offline".equals(type)) {
			SharedPrefenceOperat.setUnReadMsgnum(this, 0);
			SharedPrefenceOperat.setAitenum(this, 0);
			appContext.logutUser();
			AppManager.getAppManager().finishAllActivity();
			UIHelper.openTabs(mContext, type, message);
			onFinish();
		}

	}
}
