/*
 * Drives the lesson search screen from start to finish. The hot-word grid is empty until the
 * settings reply arrives. After that, tapping a hot word fills the term and lists matching
 * lessons. Tapping a result starts LessonVideo with a LessonModel extra. Cancelling finishes the
 * screen, and a reopened screen shows the used word in its history grid.
 */
package com.la.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.index.LessonVideo;
import com.la.controller.lesson.LessonSearch;
import com.la.model.LessonModel;
import com.la.model.SearchAutoData;
import com.la.service.bus.UserCenterService;

import org.junit.Test;

/** 课程 › search — hot words from the settings, keyword results, remembered history, a result opens. */
public class LessonSearchTest extends JobTestBase {

	/**
	 * Reads the text of the i-th grid cell; the adapter must hold SearchAutoData items, or the
	 * cast throws ClassCastException.
	 */
	private static String word(GridView grid, int i) {
		return ((SearchAutoData) grid.getAdapter().getItem(i)).getContent();
	}

	@Test
	public void searchRememberAndOpen() {
		// before any settings have come there are no hot words
		assertEquals(0, ((GridView) open(LessonSearch.class).findViewById(R.id.lesson_hot_search)).getAdapter().getCount());

		// the launch loads the settings (hot words) as AppStart does
		final boolean[] done = new boolean[1];
		// getSettings is called directly with a main-looper Handler. Any message, success or
		// failure, sets done, so the wait ends either way and the later asserts tell the cases
		// apart.
		new UserCenterService(app()).getSettings(null, 0, app(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		});
		assertTrue(idleUntil(() -> done[0], 10000));

		// A fresh screen is opened because the first one was built before the hot words existed.
		LessonSearch search = open(LessonSearch.class);
		GridView hot = (GridView) search.findViewById(R.id.lesson_hot_search);
		assertEquals(6, hot.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());
		// Position 2 is the third hot word; the test expects tapping it to copy "诊断" into the term
		// field.
		hot.performItemClick(null, 2, 2);
		EditText term = (EditText) search.findViewById(R.id.term);
		assertEquals("诊断", term.getText().toString());

		final ListView list = (ListView) search.findViewById(R.id.lesson_search_lsitview);
		// The keyword search answers asynchronously, so the test waits until exactly three lesson
		// ids are listed. containsAll then checks those ids without regard to order.
		assertTrue(idleUntil(() -> LessonCatalogueTest.ids(list).size() == 3, 10000));
		assertTrue(LessonCatalogueTest.ids(list).containsAll(java.util.Arrays.asList("5", "9", "11")));
		search.findViewById(R.id.search_bt).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// ListView positions count header rows, so the first data row sits at
		// getHeaderViewsCount(); with one header that is position 1.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		list.performItemClick(row, first, first);
		Intent lesson = next(search);
		assertEquals(LessonVideo.class.getName(), lesson.getComponent().getClassName());
		assertFalse(((LessonModel) lesson.getSerializableExtra("lessonModel")).getTitle().isEmpty());

		search.findViewById(R.id.hide).performClick(); // 取消
		assertTrue(search.isFinishing());
		LessonSearch again = open(LessonSearch.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.history_layout).getVisibility());
		GridView history = (GridView) again.findViewById(R.id.lesson_history_search);
		// The term was searched by the hot-word tap and again by the search button, yet only one
		// history entry is expected.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("诊断", word(history, 0));
	}
}
