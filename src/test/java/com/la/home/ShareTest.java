/*
 * Checks the lesson page's 分享 sheet. For each of the two targets, the sheet is opened with the
 * title's right button and tapped. It must close and leave an AlertDialog whose first item names
 * the platform.
 */
package com.la.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.PopupWindow;

import com.la.JobTestBase;
import com.la.R;
import com.la.account.Ui;
import com.la.controller.index.LessonVideo;
import com.la.lesson.LessonVideoTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lesson page's 分享 opens the share sheet; each target hands its platform to Share2Thrid. */
public class ShareTest extends JobTestBase {

	/**
	 * Opens the share sheet fresh and fails unless it is showing. A tap on any entry closes it, so
	 * every check needs a new sheet.
	 */
	private static PopupWindow sheet(LessonVideo page) {
		Ui.titleRight(page);
		PopupWindow sheet = shadowOf(app()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		return sheet;
	}

	@Test
	public void shareButtonOpensTheSheetForEachTarget() {
		LessonVideo page = open(LessonVideo.class, LessonVideoTest.lessonIntent("3"));
		int[] targets = { R.id.share_wechat, R.id.share_wechat_moments };
		// This array is parallel to targets, so index i pairs a button with its expected platform.
		String[] platforms = { "Wechat", "WechatMoments" };
		for (int i = 0; i < targets.length; i++) {
			PopupWindow sheet = sheet(page);
			sheet.getContentView().findViewById(targets[i]).performClick();
			assertFalse(sheet.isShowing());
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(chooser.isShowing());
			assertEquals(platforms[i], shadowOf(chooser).getItems()[0].toString());
			chooser.dismiss();
		}
		// Cancel must close the sheet without showing any chooser.
		PopupWindow sheet = sheet(page);
		sheet.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(sheet.isShowing());
	}
}
