/*
 * Checks rules with direct calls: ACache expiry, DBservice's download table, ApiClient.syncPost
 * called offline from a worker thread, and StringUtils.length.
 */
package com.la.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.la.JobTestBase;
import com.la.model.DownloadVideo;
import com.la.service.http.ApiClient;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Rules the app rests on that its screens don't show: cache expiry, the downloads table, offline sync requests, text length. */
public class CoreRulesTest extends JobTestBase {

	@Test
	public void cachedEntryExpires() throws InterruptedException {
		ACache cache = ACache.get(app());
		// The third argument is a lifetime. After a 1100 ms sleep the entry must be gone, while
		// the entry stored without one stays.
		cache.put("key", "feed", 1);
		cache.put("attrs", "kept");
		assertEquals("feed", cache.getAsObject("key"));
		Thread.sleep(1100);
		assertNull(cache.getAsObject("key"));
		assertEquals("kept", cache.getAsString("attrs"));
	}

	@Test
	public void downloadsLeftRunningArePausedAtStart() {
		DBservice db = new DBservice(app());
		String[] ids = { "1", "2", "3" };
		int[] states = { 0, 1, 2 };
		for (int i = 0; i < 3; i++) {
			DownloadVideo v = new DownloadVideo();
			v.setVid("v" + ids[i]);
			v.setLessonId(ids[i]);
			v.setState(states[i]);
			db.addDownloadFile(v);
		}
		assertTrue(db.isAdd(db.getSuccessFiles().get(0)));
		// After updateFiles, two rows are expected among the downloads, each with state 2.
		db.updateFiles();
		assertEquals(2, db.getDownloadFiles().size());
		for (DownloadVideo v : db.getDownloadFiles()) {
			assertEquals(2, v.getState());
		}
		// delFile takes a lesson id. Deleting "3" must leave "1" first in the downloads and "2"
		// first in the successes.
		db.delFile("3");
		assertEquals("1", db.getDownloadFiles().get(0).getLessonId());
		assertEquals("2", db.getSuccessFiles().get(0).getLessonId());
	}

	@Test
	public void syncRequestFromAWorkerOfflineReportsOffline() throws Exception {
		offline();
		final int[] what = new int[1];
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		final Throwable[] error = new Throwable[1];
		// syncPost runs off the main thread and must not throw; its reply goes to the main-looper
		// handler.
		Thread worker = new Thread(() -> {
			try {
				ApiClient.syncPost(app(), "SETTINGS", new RequestParams(), null, handler);
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		worker.start();
		// join waits for the worker; idle then delivers the posted message with what -2 and shows
		// the network toast.
		worker.join();
		idle();
		assertNull(error[0]);
		assertEquals(-2, what[0]);
		assertEquals("请检查网络连接是否正常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chineseCharactersCountTwice() {
		// Each Chinese character counts 2 and each Latin letter 1: 2 + 2 + 1 + 1 = 6.
		assertEquals(6, StringUtils.length("张三ab"));
	}
}
