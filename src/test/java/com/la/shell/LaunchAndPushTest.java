/*
 * Starts the app through AppStart and through JPush messages handed straight to PushReceiver.
 * launch waits for AppStart to start Tabs and returns that intent, which the tests then open. The
 * tests cover each tab with nobody logged in, automatic login from a saved token, a message push
 * whose notification leads to the message tab, and an "offline" push that logs the user out
 * through NoActivity.
 */
package com.la.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.AppStart;
import com.la.controller.person.NoActivity;
import com.la.controller.tab.Tabs;
import com.la.model.UserModel;
import com.la.push.PushReceiver;
import com.la.util.SharedPrefenceOperat;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch and push. */
public class LaunchAndPushTest extends JobTestBase {

	/** Launches AppStart and returns the Tabs intent it opens. */
	public static Intent launch() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda stores it in next[0]
		// to keep it. The idleUntil result is ignored; assertNotNull reports the timeout with a
		// message.
		idleUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null, 15000);
		assertNotNull("AppStart opened nothing", next[0]);
		assertEquals(Tabs.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void launchWithoutTokenOpensTabsAndEachTab() {
		Tabs tabs = open(Tabs.class, launch());
		assertNull(app().getLoginUserInfo());
		// The two arrays pair by index: tapping buttons[i] must make views[i] present and leave
		// that button selected.
		int[] buttons = { R.id.tab_btn_index, R.id.tab_btn_lesson, R.id.tab_btn_message, R.id.tab_btn_discovery };
		int[] views = { R.id.index_list, R.id.lesson_lsitview, R.id.msg_list, R.id.group };
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			idle();
			assertNotNull(tabs.findViewById(views[i]));
			assertTrue(tabs.findViewById(buttons[i]).isSelected());
		}
	}

	@Test
	public void launchWithSavedTokenLogsInAutomatically() {
		// auto-login on but no token saved: the tabs open with nobody logged in
		SharedPrefenceOperat.setAutoLogin(app(), true);
		launch();
		assertNull(app().getLoginUserInfo());

		// Logs in to get a real token, logs out only locally, then saves the token and name. The
		// second launch can then log in with them alone.
		UserModel user = login("zhangsan", "123456");
		assertNotNull(user);
		app().logutUser();
		SharedPrefenceOperat.saveToken(user.getToken(), app());
		SharedPrefenceOperat.saveNum(app(), "zhangsan");
		SharedPrefenceOperat.setAutoLogin(app(), true);
		launch();
		assertEquals(user.getUsername(), app().getLoginUserInfo().getUsername());
	}

	/**
	 * Calls onReceive directly with ACTION_MESSAGE_RECEIVED and the extras JSON, then idles so
	 * work it posted can run.
	 */
	private void push(String message, String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		new PushReceiver().onReceive(app(), intent);
		idle();
	}

	@Test
	public void pushedMessageShowsNotificationOpeningTabs() {
		push("你有一条新消息", "{\"type\":\"message\",\"msgId\":7,\"sound\":\"default\",\"badge\":1}");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The msgId 7 from the extras is expected as the notification id.
		Notification notification = shadowOf(nm).getNotification(7);
		assertNotNull(notification);
		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
		// then opened to check that the message tab is selected.
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Tabs.class.getName(), target.getComponent().getClassName());
		Tabs tabs = open(Tabs.class, target);
		assertTrue(tabs.findViewById(R.id.tab_btn_message).isSelected());
	}

	@Test
	public void offlinePushLogsOut() {
		assertNotNull(login("zhangsan", "123456"));
		push("您的账号在其他设备登录", "{\"type\":\"offline\"}");
		// The offline push must start NoActivity from the application. Opening it must clear the
		// login and start Tabs with type "offline", which hides the message badge.
		Intent no = shadowOf(app()).getNextStartedActivity();
		assertEquals(NoActivity.class.getName(), no.getComponent().getClassName());
		NoActivity activity = open(NoActivity.class, no);
		assertNull(app().getLoginUserInfo());
		Intent tabs = shadowOf(activity).getNextStartedActivity();
		assertEquals("offline", tabs.getStringExtra("type"));
		assertEquals(View.GONE, open(Tabs.class, tabs).findViewById(R.id.tab_msg_badge).getVisibility());
	}
}
