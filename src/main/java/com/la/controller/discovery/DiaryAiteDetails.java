/*
 * Shows one @-message taken from the launching intent and returns it to the caller with result
 * code 20 and the model as an extra. When the message is unread, it asks DiaryLogService to mark
 * it read. On success the handler updates the model, lowers the stored @ badge count and
 * broadcasts UPDATE_AITE_BRADGE, which Tabs receives to redraw its badges.
 */
package com.la.controller.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.controller.tab.DiscoveryFragment;
import com.la.model.DiaryLogModel;
import com.la.service.bus.DiaryLogService;
import com.la.util.DateUtil;
import com.la.util.SharedPrefenceOperat;

/**
 * 一条@我的消息：显示并标为已读，返回20 + diaryLogModel
 */
public class DiaryAiteDetails extends BaseActivityManager {

	/**
	 * Model passed in as the "diaryLogModel" extra; the same object is put back into the result.
	 */
	private DiaryLogModel diaryLogModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_aite_details);
		diaryLogModel = (DiaryLogModel) getIntent().getSerializableExtra("diaryLogModel");
		// Without a model there is nothing to show, so the page closes before any view is filled.
		if (diaryLogModel == null) {
			onFinish();
			return;
		}
		initActionBarView("@我的");
		options = initImageLoad(true, R.drawable.avatar_user);
		ImageView user_icon = (ImageView) findViewById(R.id.user_icon);
		imageLoader.displayImage(diaryLogModel.getAvatarThumbnail(), user_icon, options);
		((TextView) findViewById(R.id.user_name)).setText(diaryLogModel.getUsername());
		((TextView) findViewById(R.id.time)).setText(DateUtil.compareNow(diaryLogModel.getCreatedTime()));
		((TextView) findViewById(R.id.content)).setText(diaryLogModel.getContent());
		// Sets the result before the read request, so leaving early or a failed request still
		// hands the model back.
		setReadResult();
		if (!diaryLogModel.getIsRead()) {
			new DiaryLogService(mContext).readDiaryLog(diaryLogModel, mContext, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only what 0 counts as success; any other reply leaves the message unread and
					// the badge unchanged.
					if (msg.what == 0) {
						diaryLogModel.setIsRead(true);
						int badge = SharedPrefenceOperat.getAiteMsgNum(mContext);
						// The guard keeps the stored count from going below zero; a badge of 0
						// stays 0.
						if (badge > 0) {
							SharedPrefenceOperat.setAitenum(mContext, badge - 1);
						}
						sendBroadcast(new Intent(DiscoveryFragment.UPDATE_AITE_BRADGE));
						// Called again so the result carries the model after isRead became true.
						setReadResult();
					}
				}
			});
		}
	}

	private void setReadResult() {
		Intent intent = new Intent();
		intent.putExtra("diaryLogModel", diaryLogModel);
		setResult(20, intent);
	}
}
