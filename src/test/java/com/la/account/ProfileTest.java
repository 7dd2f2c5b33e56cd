/*
 * Drives one logged-in user through 个人中心 and each editing screen it starts, then logs out and back
 * in to check that the edits lasted. follow checks that the intent the current screen started
 * targets the expected activity, then opens it, so every step begins from the same PersonCenter
 * instance. The steps must run in this order: the password step sets the password the final login
 * uses, and the gallery result has to reach PersonCenter before ClipImage is opened.
 */
package com.la.account;

import static com.la.account.Ui.click;
import static com.la.account.Ui.text;
import static com.la.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.PopupWindow;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.person.ChangeAddr;
import com.la.controller.person.ClipImage;
import com.la.controller.person.PersonCenter;
import com.la.controller.person.PersonUpdateInfo;
import com.la.controller.person.UpdatePwd;
import com.la.model.UserModel;
import com.la.util.SharedPrefenceOperat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile info, password, region and avatar, seen again in 个人中心. */
public class ProfileTest extends JobTestBase {

	/**
	 * Fails at once with the expected class name when navigation went elsewhere, instead of
	 * failing later inside the wrong screen.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	@Test
	public void infoPasswordRegionAvatar() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		// Gives the preferences a token before any screen opens; the password step later expects
		// getLoginToken to return null.
		SharedPrefenceOperat.saveToken("t", app());
		final PersonCenter center = open(PersonCenter.class);
		assertEquals("男", text(center, R.id.user_sex));

		// info, birthday through the date picker
		click(center, R.id.update_info);
		final PersonUpdateInfo info = follow(center, PersonUpdateInfo.class);
		assertEquals("10001", text(info, R.id.user_qq));
		click(info, R.id.brothdy);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 1 is February and the field should read
		// 1990-02-03.
		picker.updateDate(1990, 1, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1990-02-03", text(info, R.id.brothdy));
		click(info, R.id.sex_gril);
		type(info, R.id.user_qq, "20002");
		Ui.titleRight(info);
		// Saving finishes the screen only after the update call answers, so the test polls for up
		// to 10 seconds instead of checking at once.
		assertTrue(idleUntil(() -> info.isFinishing(), 10000));

		// password
		click(center, R.id.update_pwd);
		final UpdatePwd pwd = follow(center, UpdatePwd.class);
		type(pwd, R.id.old_pwd, "123456");
		type(pwd, R.id.new_pwd, "654321");
		type(pwd, R.id.algin_new_pwd, "654321");
		Ui.titleRight(pwd);
		assertTrue(idleUntil(() -> pwd.isFinishing(), 10000));
		// After a password change, the stored login token is expected to be gone.
		assertNull(SharedPrefenceOperat.getLoginToken(app()));

		// region from the device's location (Beijing)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 39.9042, 116.4074 lies in Beijing's 东城区; ChangeAddr is expected to turn the last known
		// GPS fix into that district name.
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		click(center, R.id.change_addr);
		final ChangeAddr addr = follow(center, ChangeAddr.class);
		assertTrue(idleUntil(() -> "东城区".equals(text(addr, R.id.de)), 5000));
		Ui.titleRight(addr);
		assertTrue(idleUntil(() -> addr.isFinishing(), 10000));

		// avatar: gallery, crop, upload
		click(center, R.id.user_icon);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn2).performClick();
		Intent pick = next(center);
		// Writes a real 120×80 red PNG into the cache directory, so the crop screen gets a
		// decodable file at the URI the gallery result carries.
		File picture = new File(app().getCacheDir(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the gallery intent as if a picture had been picked; PersonCenter should then
		// start ClipImage with it.
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		final ClipImage clip = follow(center, ClipImage.class);
		Ui.titleRight(clip);
		assertTrue(clip.isFinishing());
		// The crop's result code and intent are passed to PersonCenter by hand; the upload is done
		// once the user's avatar thumbnail is set.
		shadowOf(center).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		assertTrue(idleUntil(() -> app().getLoginUserInfo().getAvatarThumbnail() != null, 10000));

		// all of it kept by the server and shown when 个人中心 is opened again
		app().logutUser();
		// Logging in with the new password shows that the password change took effect, and the
		// returned user carries the saved QQ, birthday and avatar.
		UserModel again = login("zhangsan", "654321");
		assertNotNull(again);
		assertEquals("20002", again.getQq());
		assertEquals("1990-02-03", again.getBirthday());
		assertNotNull(again.getAvatarThumbnail());
		PersonCenter reopened = open(PersonCenter.class);
		// The 女 picked earlier replaces the 男 read at the start.
		assertEquals("女", text(reopened, R.id.user_sex));
		assertEquals("北京市 东城区", text(reopened, R.id.addr));
	}
}
