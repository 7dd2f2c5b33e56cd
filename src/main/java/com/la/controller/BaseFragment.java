/*
 * Base fragment that wires the host activity's network-error banner to open the error details
 * screen and shows or hides it on request.
 */
package com.la.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.la.R;
import com.la.util.UIHelper;

public class BaseFragment extends SherlockFragment {
	
	public LinearLayout not_error; // 异常提示
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 初始化网络异常提示
	 */
	protected void initNotError() {
		// The banner is found in the activity's view hierarchy, so the activity content must
		// already be set.
		not_error = (LinearLayout) getActivity().findViewById(R.id.not_error);
		not_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.openNetErrorDetails(getActivity());
			}
		});
	}
	
	/**
	 * 显示或隐藏刷新异常
	 * 
	 * @param isShow
	 *            true 显示 VISIBLE 反之 GONED
	 */
	protected void changShowNotError(boolean isShow) {
		// initNotError must run first, or not_error is null.
		if (isShow) {
			not_error.setVisibility(View.VISIBLE);
		} else {
			not_error.setVisibility(View.GONE);
		}
	}

}
