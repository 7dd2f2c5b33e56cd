/*
 * Activity base that adds itself to AppManager's list when created and removes itself when
 * destroyed; loadData is an empty hook that subclasses override.
 */
package com.la.controller;

import android.os.Bundle;

/**
 * 受管理的activity基类：创建时压入AppManager的栈，销毁时移出
 */
public abstract class BaseActivityManager extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * 加载数据，由子类实现
	 */
	public void loadData() {
	}
}
