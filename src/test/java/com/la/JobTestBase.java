package com.la;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.la.controller.AppContext;
import com.la.controller.AppManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.service.http.ApiClient;
import com.la.stubserver.StubServer;
import com.la.util.ACache;
import com.la.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the replacement backend and drives the main looper while replies arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/** Requests of the app handed to its pool and not yet run to their end. */
	private static final AtomicInteger pending = new AtomicInteger();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("stubserver.port", String.valueOf(StubServer.PORT)));
	}

	@Before
	public void resetServer() {
		StubServer.reset();
	}

	/** Each test is a fresh app process: the app's process-wide singletons start empty again. */
	@Before
	public void freshProcess() throws Exception {
		setStatic(ApiClient.class, "client", null);
		// the app's client, on a pool that counts each request from its hand-over to the end of its run
		pending.set(0);
		ApiClient.getInstance(app()).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable task) {
				pending.incrementAndGet();
				super.execute(task);
			}

			@Override
			protected void afterExecute(Runnable task, Throwable error) {
				pending.decrementAndGet();
			}
		});
		setStatic(ACache.class, "instance", null);
		DataUtils.localDiarys = null;
		DataUtils.sendDiarys = null;
		DataUtils.delDiary = null;
		((List<?>) getStatic(AppManager.class, "activityStack")).clear();
	}

	/** Lets the replies a test has asked for arrive within that test, not in the next one. */
	@After
	public void drainRequests() throws Exception {
		settle();
	}

	/** Waits until no request of the app is in flight and its replies have been handled. */
	protected static void settle() throws Exception {
		BooleanSupplier quiet = () -> pending.get() == 0;
		// a reply handled last may itself send the next request
		for (int i = 0; i < 5; i++) {
			idleUntil(quiet, 10000);
			idle();
			if (quiet.getAsBoolean()) {
				break;
			}
		}
		idle();
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	/** A field of an object that its class declares, private or not. */
	protected static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	/** The replacement backend's lock: held, the server answers nothing. */
	protected static Object serverLock() throws Exception {
		return getStatic(StubServer.class, "LOCK");
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	/** Takes the device offline; returns the network it had. */
	protected static NetworkInfo offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return was;
	}

	protected static void online(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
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
