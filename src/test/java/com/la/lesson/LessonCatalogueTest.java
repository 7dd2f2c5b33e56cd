/*
 * Tests the 课程 tab. The settings request fails offline and shows 刷新, and retrying online loads the
 * first page of 10. Paging, the 最新 sort, attribute filters and the popup mirror of those filters
 * each reload the same list, checked through the ids of its LessonModel rows. The other two tests
 * hold serverLock() so the settings answer arrives after the tab was left or Tabs was destroyed.
 */
package com.la.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.index.LessonVideo;
import com.la.controller.tab.Tabs;
import com.la.model.LessonModel;
import com.la.view.TopCustomListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** 课程 tab — attribute rows from SETTINGS, two sorts, paging, the filter label, a row opens the lesson. */
public class LessonCatalogueTest extends JobTestBase {

	/**
	 * Collects lesson ids in list order and skips header and footer items. A list with no adapter
	 * yields an empty list.
	 */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof LessonModel) ids.add(((LessonModel) a.getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * Finds the radio button with this label in the given attribute row. It throws when none
	 * matches, so a renamed option fails loudly.
	 */
	private static RadioButton option(View header, int row, String name) {
		ViewGroup rows = (ViewGroup) header.findViewById(R.id.lesson_attrs);
		ViewGroup group = (ViewGroup) rows.getChildAt(row).findViewById(R.id.radio_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (name.equals(rb.getText().toString())) return rb;
		}
		throw new AssertionError("no option " + name);
	}

	@Test
	public void sortFilterPageAndOpen() {
		// offline the settings fail and 刷新 shows; online again, it asks for them
		NetworkInfo network = offline();
		Tabs tabs = open(Tabs.class);
		tabs.findViewById(R.id.tab_btn_lesson).performClick();
		idle();
		View refresh = tabs.findViewById(R.id.refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		online(network);
		refresh.performClick();
		final TopCustomListView list = (TopCustomListView) tabs.findViewById(R.id.lesson_lsitview);
		assertTrue(idleUntil(() -> ids(list).size() == 10, 10000));
		assertEquals("2", ids(list).get(0)); // 热播: most visited first

		list.mEndRootView.performClick(); // 加载更多
		// 加载更多 appends two more lessons to the 10, making 12.
		assertTrue(idleUntil(() -> ids(list).size() == 12, 10000));

		View header = list.getAdapter().getView(0, null, list);
		header.findViewById(R.id.sort2).performClick(); // 最新
		// Changing the sort starts again from a first page of 10, with lesson 12 first.
		assertTrue(idleUntil(() -> ids(list).size() == 10 && "12".equals(ids(list).get(0)), 10000));

		option(header, 0, "天猫").performClick();
		assertTrue(idleUntil(() -> ids(list).equals(java.util.Arrays.asList("10", "8", "3")), 10000));
		option(header, 1, "高级").performClick();
		// The filters combine. 高级 narrows the 天猫 result 10, 8, 3 down to 10 and 8.
		assertTrue(idleUntil(() -> ids(list).equals(java.util.Arrays.asList("10", "8")), 10000));

		TextView label = (TextView) tabs.findViewById(R.id.tv_attr);
		// The label joins the sort name and each chosen option with "·", in row order.
		assertEquals("最新·天猫·高级", label.getText().toString());

		label.performClick(); // the floating label's popup mirrors the filters
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Picking 全部 in row 1 closes the popup, clears that row's filter and drops it from the
		// label.
		option(pop.getContentView(), 1, "全部").performClick();
		assertFalse(pop.isShowing());
		assertTrue(idleUntil(() -> ids(list).equals(java.util.Arrays.asList("10", "8", "3")), 10000));
		assertEquals("最新·天猫", label.getText().toString());

		// The first lesson row follows the header views. That row is lesson 10, and its vid extra
		// is la00000010_2.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		list.performItemClick(row, first, first);
		Intent lesson = next(tabs);
		assertEquals(LessonVideo.class.getName(), lesson.getComponent().getClassName());
		assertEquals("10", ((LessonModel) lesson.getSerializableExtra("lessonModel")).getId());
		assertEquals("la00000010_2", lesson.getStringExtra("vid"));
	}

	@Test
	public void settingsAnsweredAfterLeavingTheTab() throws Exception {
		Tabs tabs = open(Tabs.class);
		// settle() runs before the lock is taken, so requests from opening Tabs are not the ones
		// held back.
		settle();
		synchronized (serverLock()) {
			tabs.findViewById(R.id.tab_btn_lesson).performClick();
			tabs.findViewById(R.id.tab_btn_message).performClick();
		}
		settle();
		tabs.findViewById(R.id.tab_btn_lesson).performClick();
		final TopCustomListView list = (TopCustomListView) tabs.findViewById(R.id.lesson_lsitview);
		// After the late answer, returning to the tab must still load a first page of 10 lessons.
		assertTrue(idleUntil(() -> ids(list).size() == 10, 10000));
	}

	@Test
	public void settingsAnsweredAfterTabsClosed() throws Exception {
		ActivityController<Tabs> tabs = Robolectric.buildActivity(Tabs.class).setup();
		settle();
		synchronized (serverLock()) {
			tabs.get().findViewById(R.id.tab_btn_lesson).performClick();
			tabs.pause().stop().destroy();
		}
		// There is no assertion. The test passes if delivering the settings to a destroyed Tabs
		// throws nothing.
		settle();
	}
}
