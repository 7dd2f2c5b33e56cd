/*
 * Handles push broadcasts for two actions. A new registration id is stored in shared preferences.
 * A received custom message either triggers the offline handling or becomes a system notification
 * followed by a further broadcast. Any other action is ignored.
 */
package com.la.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;

/**
 * 极光推送接收器：保存注册id，显示推送消息，处理下线通知
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			SharedPrefenceOperat.setPushToken(context,
					intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			JSONObject extras;
			try {
				// Extras arrive as a JSON string; if it does not parse, an empty object is used so
				// the opt reads below yield "" and 0 instead of failing.
				extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			} catch (JSONException e) {
				extras = new JSONObject();
			}
			String type = extras.optString("type");
			// An offline message skips both the notification and the update broadcast.
			if ("offline".equals(type)) {
				UIHelper.openNoActivity(context, type, message);
				return;
			}
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// msgId, sound and badge come from the extras; a missing key reads as 0 or "".
			NotificationHelper.showMessageNotification(context, nm,
					extras.optInt("msgId"), type, message,
					extras.optString("sound"), extras.optInt("badge"));
			context.sendBroadcast(new Intent("ACTION_NOTIFICATION_UPDATE"));
		}
	}
}
