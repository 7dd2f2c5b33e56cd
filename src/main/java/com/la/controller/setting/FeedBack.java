/*
 * Collects free-text feedback from an edit box and sends it through UserCenterService when the
 * action bar's right button is tapped. Empty text is rejected with a toast and sends nothing. Each
 * submission gets a new Handler. When the service posts a message whose what is 0, that handler
 * shows a thank-you toast and calls onFinish.
 */
package com.la.controller.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.service.bus.UserCenterService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

public class FeedBack extends BaseActivityManager {
	private EditText backContent;
	private UserCenterService userCenterService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		// Resize mode makes the layout shrink above the keyboard rather than be covered by it;
		// initView later sets the mode again with the visible-state flag added.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		userCenterService = new UserCenterService(mContext);
		initView();

	}

	private void initView() {
		initActionBarView("反馈建议");
		mActionBarView
				.setRightButton("提交", new ActionBarView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						feedBack();
					}
				});

		backContent = (EditText) findViewById(R.id.back_content);
		// The window is not shown yet, so the keyboard is asked for through the window's state.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/*
	 * 反馈建议
	 */
	private void feedBack() {
		if (StringUtils.isEmpty(backContent.getText().toString())) {
			UIHelper.showToast(mContext, "反馈建议不能为空");
		} else {
			userCenterService.feedBack(backContent.getText().toString(),
					initHandler(), mContext);
		}
	}

	/*
	 * 初始化HANDLER
	 */
	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only code 0 is handled, so on any other code the screen stays open with the text
				// kept and the user can submit again.
				if (msg.what == 0) {
					UIHelper.showToast(mContext, "已提交到意见箱，感谢您宝贵的建议");
					onFinish();
				}
			}
		};
	}
}
