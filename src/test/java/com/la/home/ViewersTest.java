/*
 * Opens each viewer screen with the extras its caller builds and checks what it shows. The
 * agreement page opens in WebApp with its URL, and the not_error bar opens NetErrorDetails.
 * PersonPic closes on tap. ImagePagerActivity starts at the given index and shows a one-based
 * "index/total" label.
 */
package com.la.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.person.Register;
import com.la.controller.webview.ImagePagerActivity;
import com.la.controller.webview.NetErrorDetails;
import com.la.controller.webview.PersonPic;
import com.la.controller.webview.WebApp;
import com.la.util.Config;
import com.la.util.UIHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** WebApp (from Register), NetErrorDetails, PersonPic, ImagePagerActivity. */
public class ViewersTest extends JobTestBase {

	@Test
	public void viewersOpenWithTheirCallersExtras() {
		Register register = open(Register.class);
		register.findViewById(R.id.register_layout).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(register).getNextStartedActivityForResult();
		// The agreement is started for a result, so the request code is checked as well as the
		// target.
		assertEquals(UIHelper.AGREE_MENT, forResult.requestCode);
		WebApp web = open(WebApp.class, forResult.intent);
		assertEquals(Config.getProperty("WEB_URL", "") + "/agreement.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// the not_error bar opens the network help page
		web.findViewById(R.id.not_error).performClick();
		Intent help = next(web);
		assertEquals(NetErrorDetails.class.getName(), help.getComponent().getClassName());
		open(NetErrorDetails.class, help);

		String base = Config.getProperty("BASE_URL", "") + "/files/seed/";
		UIHelper.openPersonPic(register, base + "banner1.png", base + "article1.png");
		PersonPic pic = open(PersonPic.class, next(register));
		pic.findViewById(R.id.person_pic).performClick();
		// Tapping the picture is expected to finish the screen.
		assertTrue(pic.isFinishing());

		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(base + "banner1.png", base + "banner2.png", base + "banner3.png"));
		UIHelper.openImageBro(register, 1, urls, urls);
		ImagePagerActivity pager = open(ImagePagerActivity.class, next(register));
		// Index 1 of three URLs selects page 1, and the label counts from one, giving 2/3.
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.image_index)).getText().toString());
		// The two-URL overload shows a single image, hence the label 1/1.
		UIHelper.openImageBro(register, base + "banner1.png", base + "article1.png");
		pager = open(ImagePagerActivity.class, next(register));
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.image_index)).getText().toString());
	}
}
