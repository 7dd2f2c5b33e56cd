/*
 * A spinner that starts indeterminate and hidden; the one-argument constructor goes through the
 * two-argument one, so both kinds of creation start in that state.
 */
package com.la.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 刷新时的加载指示（转圈），平时隐藏；由 PullToRefreshListView.setImageView 接管显示。
 */
public class WeLoadingLayout extends ProgressBar {

	public WeLoadingLayout(Context context) {
		this(context, null);
	}

	public WeLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
		setVisibility(View.GONE);
	}
}
