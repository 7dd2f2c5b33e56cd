/*
 * Shows one notification's title, formatted creation time and content, taken from the serialized
 * NotificationModel passed in the launching intent.
 */
package com.la.controller.not;

import android.os.Bundle;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.NotificationModel;
import com.la.service.bus.NotificationService;
import com.la.util.DateUtil;

public class NotificationDetail extends BaseActivityManager {
	private NotificationModel notificationModel;

	private TextView msg_title,msg_time,msg_content;
	private boolean isFromTabs;
	private NotificationService messageService;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		// Result code 11 is set up front, so the caller receives it however this screen is closed.
		setResult(11);
		messageService = new NotificationService(mContext);
		initIntent();
		initView();
		// Runs after initView, because it writes to the TextViews that initView looks up.
		updateView();
	}

	private void initIntent() {
		if (getIntent() != null) {
			isFromTabs = getIntent().getBooleanExtra("isFromTabs", false);
			notificationModel = (NotificationModel) getIntent().getSerializableExtra(
					"notificationModel");
		}
	}

	private void initView() {
		initActionBarView("消息详情");
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_time = (TextView) findViewById(R.id.msg_time);
		msg_content = (TextView) findViewById(R.id.msg_content);
	}

	private void updateView() {
		// Without a model in the intent, the three fields keep their layout text.
		if (notificationModel != null) {
			msg_title.setText(notificationModel.getTitle());
			msg_time.setText(DateUtil.dateToString(notificationModel.getCreatedTime()));
			msg_content.setText(notificationModel.getContent());

		}
	}


}
