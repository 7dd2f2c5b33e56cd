package com.la.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.webview.NetErrorDetails;
import com.la.util.PopupwindowHelper;
import com.la.util.Share2Thrid;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: the share sheet (PopupwindowHelper) hands a pick to Share2Thrid, which opens the chooser. */
public class ShareTest extends JobTestBase {

	@Test
	public void shareSheetOpensTheChooser() {
		final NetErrorDetails page = open(NetErrorDetails.class);
		PopupWindow sheet = PopupwindowHelper.getPopupwindowHelper().selectSharePopupWindow(page,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Share2Thrid.showShare(page, false, null, false);
					}
				});
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.share_wechat).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(chooser);
		assertTrue(chooser.isShowing());
		sheet.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(sheet.isShowing());
	}
}
