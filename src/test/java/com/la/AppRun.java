/*
 * Runs the app's launch path under Robolectric. It starts AppStart, idles the main looper until
 * AppStart starts another activity, asserts that it is Tabs, and opens Tabs with that intent.
 * After idling about four more seconds, it lays the window out at 480 by 800, draws it into a
 * bitmap, and saves it as target/screenshot.png, printing what was reached.
 */
package com.la;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.la.controller.AppStart;
import com.la.controller.tab.Tabs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: launches AppStart, follows it to Tabs, prints the screen and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends JobTestBase {

	@Test
	public void run() throws Exception {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		final Intent[] next = new Intent[1];
		// idleUntil runs posted main-thread work between checks for up to 15 seconds; the array
		// lets the lambda hand back the intent it found.
		idleUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null, 15000);
		System.out.println("AppStart opened: " + (next[0] == null ? "nothing" : next[0].getComponent().getClassName()));
		assertEquals(Tabs.class.getName(), next[0].getComponent().getClassName());
		Activity tabs = Robolectric.buildActivity(Tabs.class, next[0]).setup().get();
		// A condition that never holds turns idleUntil into a fixed four-second run of the looper,
		// so replies that arrive meanwhile get handled.
		idleUntil(() -> false, 4000);
		View root = tabs.getWindow().getDecorView();
		// Exact specs make the layout match the 480 by 800 bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		// mkdirs creates target if it is missing; try-with-resources closes the stream even if
		// compress throws.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen reached: " + tabs.getClass().getName() + " (title " + tabs.getTitle() + ")");
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
