/*
 * Walks the offline-download flow. The test queues lesson 11 and removes it again, then queues
 * both lessons, pauses and resumes, waits for the finished rows and plays a file offline. Last it
 * deletes through the long-press selection mode. A held serverLock() keeps the downloads pending
 * while the list is checked. Rows are found by lesson id, because finishing moves a row to the
 * top.
 */
package com.la.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.index.DownVideoLists;
import com.la.controller.index.LessonVideo;
import com.la.model.DownloadVideo;
import com.la.util.DownloadService;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** Download from the lesson page, pause/resume, 已缓存, play offline, select and delete. */
public class DownloadsTest extends JobTestBase {

	/**
	 * Returns the adapter index of the row for this lesson, or -1 when there is none.
	 */
	private static int position(ListView list, String lessonId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (lessonId.equals(((DownloadVideo) list.getAdapter().getItem(i)).getLessonId())) return i;
		}
		return -1;
	}

	private static DownloadVideo video(ListView list, String lessonId) {
		int i = position(list, lessonId);
		return i < 0 ? null : (DownloadVideo) list.getAdapter().getItem(i);
	}

	private static View row(ListView list, String lessonId) {
		// Builds a fresh row view for the lesson. The lesson must be present, because -1 would be
		// passed straight to getView.
		return list.getAdapter().getView(position(list, lessonId), null, list);
	}

	private static LessonVideo page(String id, final String title) {
		final LessonVideo page = open(LessonVideo.class, LessonVideoTest.lessonIntent(id));
		// Waits until the lesson detail has loaded, which shows the page is ready before any
		// download tap.
		assertTrue(idleUntil(() -> title.equals(((TextView) page.findViewById(R.id.lesson_title)).getText().toString()), 10000));
		return page;
	}

	@Test
	public void downloadPauseResumePlayOfflineDelete() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app().initPolyvCilent();
		LessonVideoTest.wifi();

		LessonVideo one = page("1", "淘宝开店入门：从零到第一单");
		LessonVideo eleven = page("11", "主图优化诊断实例");
		DownVideoLists downs;
		final ListView list;
		synchronized (serverLock()) { // held, the video host answers nothing (taps are quicker than a download)
			eleven.findViewById(R.id.lesson_download).performClick();
			assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
			// A second tap on the same lesson takes it back off the list. That is why only two
			// rows exist below.
			eleven.findViewById(R.id.lesson_download).performClick();
			assertEquals("未加入下载列表", ShadowToast.getTextOfLatestToast());
			one.findViewById(R.id.lesson_download).performClick();
			downs = open(DownVideoLists.class);
			list = (ListView) downs.findViewById(R.id.downloads);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("等待", ((TextView) row(list, "1").findViewById(R.id.down_pro)).getText().toString());
			row(list, "11").findViewById(R.id.down_state_rel).performClick(); // 暂停
			// After the pause tap, lesson 11's state is 2. Finished rows are waited for below as
			// state 1.
			assertEquals(2, video(list, "11").getState());
		}
		assertTrue(idleUntil(() -> video(list, "1") != null && video(list, "1").getState() == 1, 20000));
		// Lesson 1 was queued after 11 but finished first, so it must now be row 0 under the 已缓存
		// header.
		assertEquals(0, position(list, "1")); // moved up under 已缓存
		assertEquals("已缓存", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.down_header)).getText().toString());
		assertEquals("暂停", ((TextView) row(list, "11").findViewById(R.id.down_pro)).getText().toString());
		row(list, "11").findViewById(R.id.down_state_rel).performClick(); // 继续
		assertTrue(idleUntil(() -> video(list, "11") != null && video(list, "11").getState() == 1, 20000));

		// a finished row plays its file
		View first = row(list, "1");
		// The play intent carries the downloaded file's path. The offline LessonVideo must play
		// that path and hide its own download button.
		list.performItemClick(first, position(list, "1"), 0);
		Intent play = next(downs);
		String path = play.getStringExtra("path");
		assertTrue(new File(path).length() > 0);
		LessonVideo offline = open(LessonVideo.class, play);
		assertEquals(path, shadowOf((VideoView) offline.findViewById(R.id.video_view)).getVideoPath());
		assertEquals(View.GONE, offline.findViewById(R.id.lesson_download).getVisibility());

		// long press, tick lesson 11, delete
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		assertEquals(View.VISIBLE, downs.findViewById(R.id.bottom_menu).getVisibility());
		row(list, "11").findViewById(R.id.check).performClick();
		assertEquals("删除(1)", ((TextView) downs.findViewById(R.id.btn_del)).getText().toString());
		// scrolled, the ticked row is reused for lesson 1, which leaves lesson 11 ticked
		list.getAdapter().getView(position(list, "1"), row(list, "11"), list);
		assertTrue(video(list, "11").isCheck());
		// Lesson 11's file sits in the same directory as lesson 1's file.
		File file11 = new File(new File(path).getParentFile(), "la00000011_1.mp4");
		assertTrue(file11.exists());
		downs.findViewById(R.id.btn_del).performClick();
		// Deleting the ticked row must remove both the row and its file from disk.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(-1, position(list, "11"));
		assertFalse(file11.exists());
		// in a later session no download has started, and a delete still frees the file
		DownloadService.downloader = null;
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "1"), 0, 0);
		row(list, "1").findViewById(R.id.check).performClick();
		downs.findViewById(R.id.btn_del).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(path).exists());
		Locale.setDefault(locale);
	}
}
