/*
 * Tests following and unfollowing lecturers against the server's starting data. That data has four
 * lecturers, two of them already followed. The follow test taps +关注 on the third lecturer, opens a
 * lecturer's diaries and checks that the followed list grows to three. The unfollow test removes
 * the first followed lecturer through the swipe menu and checks the change in the full list.
 */
package com.la.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.discovery.DiaryList;
import com.la.controller.lecturer.LecturerFavorList;
import com.la.controller.lecturer.LecturerList;
import com.la.model.LecturerVo;
import com.la.view.swipe.SwipeMenuListView;

import org.junit.Test;

/** Lecturers and follow, followed lecturers and unfollow. */
public class LecturersTest extends JobTestBase {

	/**
	 * Casts the list's item at i, so it assumes the list has no header rows.
	 */
	private static LecturerVo at(ListView list, int i) {
		return (LecturerVo) list.getAdapter().getItem(i);
	}

	@Test
	public void followALecturerAndOpenHisDiaries() {
		assertNotNull(login("zhangsan", "123456"));
		LecturerList page = open(LecturerList.class);
		final ListView list = (ListView) page.findViewById(R.id.lecturer_team_lsitview);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4, 10000));
		final LecturerVo chen = at(list, 2);
		assertEquals("陈静", chen.getName());
		assertFalse(chen.isFavored());
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.lecturer_list_item_button).performClick(); // +关注
		// The follow updates the LecturerVo held by the adapter once the server answers, so the
		// test polls that object.
		assertTrue(idleUntil(() -> chen.isFavored(), 10000));
		// A newly built row must show the followed mark and hide the +关注 button.
		row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.focus_after).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.lecturer_list_item_button).getVisibility());

		row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent diaries = next(page);
		assertEquals(DiaryList.class.getName(), diaries.getComponent().getClassName());
		// The lecturer is handed to DiaryList as a serialized extra. Row 0 carries id 1.
		assertEquals("1", ((LecturerVo) diaries.getSerializableExtra("lecturer")).getId());

		LecturerFavorList followed = open(LecturerFavorList.class);
		final ListView list2 = (ListView) followed.findViewById(R.id.lecturer_lsitview);
		// The two existing follows plus the new one make three, with id 3 last.
		assertTrue(idleUntil(() -> list2.getAdapter().getCount() == 3, 10000));
		assertEquals("3", at(list2, 2).getId());
	}

	@Test
	public void unfollowBySwipe() {
		assertNotNull(login("zhangsan", "123456"));
		LecturerFavorList page = open(LecturerFavorList.class);
		final SwipeMenuListView list = (SwipeMenuListView) page.findViewById(R.id.lecturer_lsitview);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		// Menu item 0 of row 0 unfollows. Only lecturer 2 should remain.
		list.performMenuItemClick(0, 0); // 取消关注 王建国
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
		assertEquals("2", at(list, 0).getId());

		// The row's inner item view, not the list item click, opens DiaryList here.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		assertEquals(DiaryList.class.getName(), next(page).getComponent().getClassName());

		LecturerList all = open(LecturerList.class);
		final ListView list2 = (ListView) all.findViewById(R.id.lecturer_team_lsitview);
		assertTrue(idleUntil(() -> list2.getAdapter().getCount() == 4, 10000));
		// The reloaded full list must show the first lecturer as no longer followed, proving the
		// unfollow reached the server.
		assertFalse(at(list2, 0).isFavored());
	}
}
