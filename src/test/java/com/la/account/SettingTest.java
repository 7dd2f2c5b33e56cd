/*
 * Opens Setting without logging in and checks three things in turn: the version fetched into the
 * screen and offered in a dialog, the push toggle kept in preferences and read back by a second
 * Setting, and FeedBack refusing empty text before accepting a real suggestion.
 */
package com.la.account;

import static com.la.account.Ui.click;
import static com.la.account.Ui.text;
import static com.la.account.Ui.toast;
import static com.la.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.setting.FeedBack;
import com.la.controller.setting.Setting;
import com.la.util.SharedPrefenceOperat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Version check, feedback, a toggle kept. */
public class SettingTest extends JobTestBase {

	@Test
	public void versionFeedbackToggle() {
		final Setting setting = open(Setting.class);
		// The version line fills in only once the version request answers, so the test polls it.
		assertTrue(idleUntil(() -> "最新版本:1.1".equals(text(setting, R.id.verson_info)), 10000));
		click(setting, R.id.update_verson);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.dismiss();

		CheckBox push = (CheckBox) setting.findViewById(R.id.switchButton);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(SharedPrefenceOperat.getPush(setting));
		// A new Setting instance reads the toggle as off, which shows the value comes from
		// preferences and not from the first screen's view state.
		Setting again = open(Setting.class);
		assertFalse(((CheckBox) again.findViewById(R.id.switchButton)).isChecked());

		click(setting, R.id.feedback);
		Intent intent = next(setting);
		assertEquals(FeedBack.class.getName(), intent.getComponent().getClassName());
		final FeedBack feedBack = open(FeedBack.class, intent);
		Ui.titleRight(feedBack);
		// Submitting empty content shows this toast; only the later submission is expected to
		// finish the screen.
		assertEquals("反馈建议不能为空", toast());
		type(feedBack, R.id.back_content, "希望增加更多直播课程");
		Ui.titleRight(feedBack);
		assertTrue(idleUntil(() -> feedBack.isFinishing(), 10000));
		assertEquals("已提交到意见箱，感谢您宝贵的建议", toast());
	}
}
