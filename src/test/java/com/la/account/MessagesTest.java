/*
 * Checks the message tab's swipe list against the stub server. After a login it opens Tabs, waits
 * for the home tab and then for the list, and checks two things the server keeps: opening a
 * message marks it read, and the first swipe menu item deletes a message. A second test starts a
 * delete while the stub server is held and destroys Tabs, so the reply only arrives after the
 * screen is gone.
 */
package com.la.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.not.NotificationDetail;
import com.la.controller.tab.Tabs;
import com.la.model.NotificationModel;
import com.la.util.SharedPrefenceOperat;
import com.la.view.swipe.SwipeLoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The 消息 tab lists the user's messages; reading one lowers the badge; swipe deletes. */
public class MessagesTest extends JobTestBase {

	/**
	 * Counts only NotificationModel items, so header, footer or other rows in the list's adapter
	 * are left out.
	 */
	private static int count(SwipeLoadListView list) {
		ListAdapter a = list.getAdapter();
		int n = 0;
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof NotificationModel) n++;
		}
		return n;
	}

	/** Lets the 首页 tab's own reply land first (a reply after leaving that tab crashes it). */
	static void indexLoaded(final Tabs tabs) {
		// Waits until the home tab's progress view is no longer shown.
		assertTrue(idleUntil(() -> tabs.findViewById(R.id.index_noti_pro).getVisibility() != View.VISIBLE, 10000));
	}

	private static SwipeLoadListView messageTab(Tabs tabs, final int expected) {
		indexLoaded(tabs);
		tabs.findViewById(R.id.tab_btn_message).performClick();
		final SwipeLoadListView list = (SwipeLoadListView) tabs.findViewById(R.id.msg_list);
		// Waits until the list is shown and holds exactly the expected number of messages.
		assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE && count(list) == expected, 10000));
		return list;
	}

	@Test
	public void listReadDelete() {
		assertNotNull(login("zhangsan", "123456"));
		Tabs tabs = open(Tabs.class);
		final TextView badge = (TextView) tabs.findViewById(R.id.tab_msg_badge);
		assertEquals("2", badge.getText().toString());
		final SwipeLoadListView list = messageTab(tabs, 3);

		// newest first: m3 (unread), m2 (unread), m1 (read)
		ListAdapter a = list.getAdapter();
		// The list's positions start after its header views, so the first message sits at
		// getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		// Builds the row straight from the adapter, both to read its title and to pass to
		// performItemClick.
		View row = a.getView(first, null, list);
		assertEquals("双十一备战直播通知", ((TextView) row.findViewById(R.id.title)).getText().toString());
		list.performItemClick(row, first, a.getItemId(first));
		Intent detail = next(tabs);
		assertEquals(NotificationDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(idleUntil(() -> "1".equals(badge.getText().toString()), 10000));
		assertEquals(1, SharedPrefenceOperat.getUnReadMsgNum(tabs));

		NotificationDetail d = open(NotificationDetail.class, detail);
		assertEquals("双十一备战直播通知", ((TextView) d.findViewById(R.id.msg_title)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.msg_content)).getText().toString().contains("王建国"));

		// swipe menu "delete" on the unread m2
		list.performMenuItemClick(1, 0);
		// Deleting the second message, which is still unread, lowers the badge from 1 until it is
		// hidden.
		assertTrue(idleUntil(() -> count(list) == 2, 10000));
		assertTrue(idleUntil(() -> badge.getVisibility() == View.GONE, 10000));

		// the server kept both changes: a reload shows 2 messages, the first one read
		final Object before = list.getAdapter().getItem(first);
		// The broadcast makes the tab reload; waiting for a different item object at the first
		// position tells the reloaded list from the old one.
		tabs.sendBroadcast(new Intent("ACTION_NOTIFICATION_UPDATE"));
		assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE && count(list) == 2
				&& list.getAdapter().getItem(first) != before, 10000));
		assertTrue(((NotificationModel) list.getAdapter().getItem(first)).getIsRead());
	}

	@Test
	public void deleteAnsweredAfterTabsClosed() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		ActivityController<Tabs> tabs = Robolectric.buildActivity(Tabs.class).setup();
		SwipeLoadListView list = messageTab(tabs.get(), 3);
		// Holding the server's lock leaves the delete unanswered until Tabs is destroyed. settle
		// then waits until the reply has been handled after the screen is gone, and the test
		// passes if nothing throws.
		synchronized (serverLock()) {
			list.performMenuItemClick(1, 0);
			tabs.pause().stop().destroy();
		}
		settle();
	}
}
