/*
 * Shows a fixed page of network troubleshooting notes under an action bar titled for network
 * errors.
 */
package com.la.controller.webview;

import android.os.Bundle;

import com.la.R;
import com.la.controller.BaseActivityManager;

/**
 * 网络异常时的检查说明
 */
public class NetErrorDetails extends BaseActivityManager {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_error_details);
		initActionBarView("网络异常");
	}
}
