/*
 * Opens the user's own diary list, then another user's diaries and profile, reaching the diaries
 * through UIHelper.openDiaryList as a comment author's name does. Each list is read through its
 * PullToRefreshListView's inner ListView and the adapter wrapped behind its headers, and is polled
 * until the expected count has loaded.
 */
package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.DiaryListAdapter;
import com.la.adapter.DiaryMyListAdapter;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.discovery.DiaryList;
import com.la.controller.discovery.MyPushDiaryList;
import com.la.controller.group.PersonInfo;
import com.la.model.DiaryModel;
import com.la.util.UIHelper;
import com.la.view.refreshview.PullToRefreshListView;

import org.junit.Test;

/** 我的日志, another user's diaries (DiaryList) and that user's info (PersonInfo). */
public class MyDiariesTest extends JobTestBase {

	@Test
	public void myDiariesUserDiariesAndInfo() {
		assertNotNull(login("zhangsan", "123456"));
		MyPushDiaryList mine = open(MyPushDiaryList.class);
		ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.diary_my_list)).getRefreshableView();
		final DiaryMyListAdapter mineAdapter = (DiaryMyListAdapter) ((HeaderViewListAdapter) mineList.getAdapter())
				.getWrappedAdapter();
		assertTrue(idleUntil(() -> mineAdapter.getCount() == 3, 10000));
		// The first data row sits just after the headers; opening it from 我的日志 marks the intent
		// with isFromMyPush.
		clickRow(mineList, mineList.getHeaderViewsCount());
		Intent details = next(mine);
		assertEquals(DiaryDetails.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra("isFromMyPush", false));

		// lisi's diaries, as a comment's author name opens them, then lisi's info from the avatar
		UIHelper.openDiaryList(mine, "u2", "lisi", null);
		DiaryList theirs = open(DiaryList.class, next(mine));
		ListView theirList = ((PullToRefreshListView) theirs.findViewById(R.id.diary_my_list)).getRefreshableView();
		final DiaryListAdapter theirAdapter = (DiaryListAdapter) ((HeaderViewListAdapter) theirList.getAdapter())
				.getWrappedAdapter();
		assertTrue(idleUntil(() -> theirAdapter.getCount() == 2, 10000));
		// Every loaded diary must belong to u2, which shows the list is filtered by user.
		for (DiaryModel d : theirAdapter.datas) {
			assertEquals("u2", d.getUserId());
		}
		theirs.findViewById(R.id.aouther_icon).performClick();
		Intent info = next(theirs);
		assertEquals(PersonInfo.class.getName(), info.getComponent().getClassName());
		final PersonInfo person = open(PersonInfo.class, info);
		// The name fills in once the profile request answers, so it is polled.
		assertTrue(idleUntil(() -> "lisi".equals(((TextView) person.findViewById(R.id.user_name)).getText().toString()), 10000));
		assertEquals("天猫运营", ((TextView) person.findViewById(R.id.user_position)).getText().toString());

		// opened with neither a lecturer nor a user, the diary list just closes
		assertTrue(open(DiaryList.class).isFinishing());
	}
}
