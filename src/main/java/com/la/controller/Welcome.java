/*
 * Shows the welcome guide only while the first-use flag is set; pressing start clears the flag,
 * and in both cases the tabs screen opens and this activity finishes.
 */
package com.la.controller;

import android.os.Bundle;
import android.view.View;

import com.la.R;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;

/**
 * 首次使用引导页：看过之后记下，进入应用
 */
public class Welcome extends BaseActivityManager {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the guide was already seen, the layout is never set and the activity leaves at
		// once.
		if (!SharedPrefenceOperat.getFrist(mContext)) {
			enter();
			return;
		}
		setContentView(R.layout.welcome);
		findViewById(R.id.welcome_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPrefenceOperat.saveFrist(mContext, false);
						enter();
					}
				});
	}

	private void enter() {
		UIHelper.openTabs(mContext);
		onFinish();
	}
}
