package com.la;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.la.controller.AppContext;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the replacement backend and drives the main looper while replies arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("stubserver.port", "18089"));
	}

	@Before
	public void resetServer() {
		StubServer.reset();
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds or the time is up; returns the condition. */
	protected static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Logs in through the app's own service, as Login does, and keeps the user in AppContext. */
	protected static UserModel login(String username, String password) {
		final UserModel[] user = new UserModel[1];
		final boolean[] done = new boolean[1];
		new UserCenterService(app()).login(false, "", username, password, "", "Android",
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						user[0] = msg.what == 0 ? (UserModel) msg.obj : null;
						done[0] = true;
					}
				}, app());
		idleUntil(() -> done[0], 10000);
		if (user[0] != null) {
			app().initLoginInfo(user[0]);
		}
		return user[0];
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
