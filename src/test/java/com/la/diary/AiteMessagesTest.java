/*
 * Covers @ mentions of the logged-in user: the unread count kept in preferences, the DiaryAite
 * list, and the badge broadcasts sent with DiscoveryFragment's action. The first test reads one
 * mention and swipe-deletes another, checking after each that the stored count drops by one and
 * one more broadcast went out, then reopens the list to see that both changes were kept. The
 * second test starts logged out and checks that the discovery tab's badge shows the count once
 * login finishes.
 */
package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static com.la.diary.DiaryTestUtil.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.account.AccountTest;
import com.la.R;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.discovery.DiaryAite;
import com.la.controller.person.Login;
import com.la.controller.tab.DiscoveryFragment;
import com.la.controller.tab.Tabs;
import com.la.model.DiaryLogModel;
import com.la.model.DiaryModel;
import com.la.util.SharedPrefenceOperat;
import com.la.view.swipe.SwipeLoadListView;

import org.junit.Test;

/** @我的 — open an unread one (read, badge down, diary opens), swipe-delete the other (badge 0). */
public class AiteMessagesTest extends JobTestBase {

	/**
	 * Matches list items by DiaryLogModel id, so header rows and items of any other type never
	 * match.
	 */
	private static DiaryTestUtil.Matcher log(final String id) {
		return new DiaryTestUtil.Matcher() {
			public boolean matches(Object o) {
				return o instanceof DiaryLogModel && id.equals(((DiaryLogModel) o).getId());
			}
		};
	}

	/**
	 * Counts every badge broadcast sent since the test began, so the totals are cumulative: 1
	 * after the read, 2 after the delete.
	 */
	private static int badgeBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (DiscoveryFragment.UPDATE_AITE_BRADGE.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void readAndDeleteWithBadge() {
		assertNotNull(login("zhangsan", "123456"));
		assertEquals(2, SharedPrefenceOperat.getAiteMsgNum(app()));
		DiaryAite aite = open(DiaryAite.class);
		final SwipeLoadListView list = (SwipeLoadListView) aite.findViewById(R.id.msg_list);
		assertTrue(idleUntil(() -> position(list, log("l1")) >= 0 && position(list, log("l2")) >= 0, 10000));

		// open l1: read on the server, badge 2 → 1, its diary opens
		DiaryLogModel l1 = (DiaryLogModel) list.getAdapter().getItem(position(list, log("l1")));
		clickRow(list, position(list, log("l1")));
		Intent open = next(aite);
		assertEquals(DiaryDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("d3", ((DiaryModel) open.getSerializableExtra("diary")).getId());
		assertTrue(idleUntil(() -> SharedPrefenceOperat.getAiteMsgNum(app()) == 1, 10000));
		assertTrue(l1.getIsRead());
		assertEquals(1, badgeBroadcasts());
		final DiaryDetails diary = open(DiaryDetails.class, open); // carries only the id: reads DIARY_DETAIL
		assertTrue(idleUntil(() -> ((TextView) diary.findViewById(R.id.diary_text)).getText().toString()
				.startsWith("直通车开了一周"), 10000));

		// swipe-delete the unread l2: badge 1 → 0
		int l2 = position(list, log("l2")) - list.getHeaderViewsCount();
		list.performMenuItemClick(l2, 0);
		assertTrue(idleUntil(() -> position(list, log("l2")) < 0, 10000));
		assertEquals(0, SharedPrefenceOperat.getAiteMsgNum(app()));
		assertEquals(2, badgeBroadcasts());

		// the server kept both changes
		aite = open(DiaryAite.class);
		final SwipeLoadListView again = (SwipeLoadListView) aite.findViewById(R.id.msg_list);
		assertTrue(idleUntil(() -> position(again, log("l1")) >= 0, 10000));
		assertEquals(-1, position(again, log("l2")));
		assertTrue(((DiaryLogModel) again.getAdapter().getItem(position(again, log("l1")))).getIsRead());
	}

	@Test
	public void discoveryBadgeShowsOnLogin() {
		Tabs tabs = open(Tabs.class);
		tabs.findViewById(R.id.tab_btn_discovery).performClick();
		idle();
		TextView badge = (TextView) tabs.findViewById(R.id.aite_badge);
		assertEquals(View.GONE, badge.getVisibility());
		// Tapping 群组 while logged out starts Login instead of the group screen.
		tabs.findViewById(R.id.group).performClick();
		Intent toLogin = next(tabs);
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		AccountTest.loginWith(open(Login.class, toLogin), "zhangsan", "123456");
		idle();
		// The badge view found before login is the one that changes, showing it is refreshed in
		// place with the count 2.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}
}
