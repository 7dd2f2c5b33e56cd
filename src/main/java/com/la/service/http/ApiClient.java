/*
 * Sends the app's HTTP calls through one lazily created AsyncHttpClient that keeps cookies in a
 * PersistentCookieStore, or through a static SyncHttpClient for blocking calls. Request paths are
 * Config property keys that getAbsoluteUrl turns into full URLs. Each request method except the
 * postWithPic overload taking an int first calls isNetworkConnected. When offline, that method
 * sends empty message -2 to the caller's Handler and returns, after the toast has already been
 * shown. The timeout is stored on the shared client, so every call that sets it also changes it
 * for all later requests.
 */
package com.la.service.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.la.controller.AppException;
import com.la.util.Config;
import com.la.util.LogManager;
import com.la.util.Logger;
import com.la.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class ApiClient {

	protected static final String TAG = "ApiClient.class";
	protected static Gson mGson = new Gson();
	protected Context mContext;
	private static String BASE_URL = "";
	private static String appUserAgent;
	/**
	 * Default timeout in milliseconds, 30 s; picture uploads use 120 * 1000 instead.
	 */
	private static final int timeout = 30 * 1000;
	/**
	 * Shared by all async calls and null until getInstance runs, so each method calls getInstance
	 * before using it.
	 */
	private static AsyncHttpClient client;
	private static Logger logger = LogManager.getLogger();

	public ApiClient() {
	}

	/**
	 * Creates the client once, with a cookie store built from the first caller's context; later
	 * calls ignore their context and return the same instance.
	 */
	public static AsyncHttpClient getInstance(Context context) {
		if (client == null) {
			client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			client.setCookieStore(myCookieStore);
		}
		return client;
	}

	/**
	 * Separate blocking client used by syncGet and syncPost; getInstance does not create or
	 * configure it.
	 */
	public static SyncHttpClient syncHttpClient = new SyncHttpClient() {

		public String onRequestFailed(Throwable error, String content) {
			return content;
		}
	};

	/**
	 * Treats relativeUrl as a Config property key, not a path: a key whose value is "/user/login"
	 * yields BASE_URL + "/user/login", and an unknown key yields BASE_URL alone. BASE_URL is
	 * cached after it is read, but is re-read on each call while it is still empty.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		if (StringUtils.isEmpty(BASE_URL)) {
			BASE_URL = Config.getProperty("BASE_URL", "");
		}
		String url = BASE_URL + Config.getProperty(relativeUrl, "");
		logger.i(TAG, "url:" + url);
		return url;
	}

	public static void get(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler, Handler handler,
			boolean isAbsUrl) {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		client.setTimeout(timeout);
		// With isAbsUrl true the url is used exactly as given and is never looked up in Config.
		if (isAbsUrl) {
			client.get(context, url, requestParams, responseHandler);
		} else {
			client.get(context, getAbsoluteUrl(url), requestParams,
					responseHandler);
		}
	}

	public static void syncGet(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler, Handler handler)
			throws AppException {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		syncHttpClient.setTimeout(timeout);
		// SyncHttpClient runs the request on the calling thread and returns only after it
		// completes.
		syncHttpClient.get(getAbsoluteUrl(url), requestParams, responseHandler);
	}

	public static void syncPost(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler, Handler handler)
			throws AppException {
		// Delegates with the default 30 s timeout.
		syncPost(context, url, requestParams, timeout, responseHandler, handler);
	}

	public static void syncPost(Context context, String url,
			RequestParams requestParams, int timeout,
			AsyncHttpResponseHandler responseHandler, Handler handler)
			throws AppException {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		syncHttpClient.setTimeout(timeout);
		syncHttpClient.post(getAbsoluteUrl(url), requestParams, responseHandler);
	}

	/**
	 * Counts a connecting network as connected. When it returns false it has already shown (off
	 * the main thread, posted) the offline toast, so callers show nothing extra.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			flag = true;
		} else {
			flag = false;
			showNotNet(context);
		}
		return flag;
	}

	public static void post(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler, Handler handler) {
		if (isNetworkConnected(context) == false) {
			// This overload catches any exception from sending, such as one from a null handler;
			// the other methods let it propagate.
			try {
				handler.sendEmptyMessage(-2);
			} catch (Exception e) {
			}
			return;
		}
		getInstance(context);
		client.setTimeout(timeout);
		client.post(context, getAbsoluteUrl(url), requestParams, responseHandler);
	}

	/**
	 * 带图片的上传回调，超时时间设置为120秒
	 * 
	 * @param context
	 * @param urlPath
	 * @param requestParams
	 * @param responseHandler
	 */
	public static void postWithPic(Context context, String urlPath,
			RequestParams requestParams,
			ApiHttpResponseHandler responseHandler, Handler handler) {

		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		client.setTimeout(120 * 1000);
		/* 设置超时为2分钟 */
		client.post(context, getAbsoluteUrl(urlPath), requestParams,
				responseHandler);

	}

	/**
	 * Skips the connectivity check, so when offline no toast or -2 message appears and the request
	 * goes straight to the client.
	 */
	public static void postWithPic(Context context, String urlPath,
			RequestParams requestParams,
			ApiHttpResponseHandler responseHandler, Handler handler, int arg) {

		getInstance(context);
		client.setTimeout(120 * 1000);
		/* 设置超时为2分钟 */
		client.post(context, getAbsoluteUrl(urlPath), requestParams,
				responseHandler);

	}

	public static void post(Context context, String url,
			AsyncHttpResponseHandler responseHandler, Handler handler) {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		client.setTimeout(timeout);
		// Passes null params, so the POST carries no body parameters.
		client.post(context, getAbsoluteUrl(url), null, responseHandler);
	}

	/**
	 * 以二进制接受数据
	 * 
	 * @param context
	 * @param url
	 * @param responseHandler
	 * @param handler
	 */
	public static void post(Context context, String url,
			BinaryHttpResponseHandler responseHandler, Handler handler) {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		// Sets no timeout, so it runs with whatever the last call on the shared client set, 30 s
		// or 120 s.
		client.post(getAbsoluteUrl(url), null, responseHandler);
	}

	/**
	 * 设置超时为2分钟
	 * 
	 * @param context
	 * @param url
	 * @param responseHandler
	 * @param handler
	 */
	public static void postWithPic(Context context, String url,
			BinaryHttpResponseHandler responseHandler, Handler handler) {
		if (isNetworkConnected(context) == false) {
			handler.sendEmptyMessage(-2);
			return;
		}
		getInstance(context);
		client.setTimeout(120 * 1000);
		client.post(getAbsoluteUrl(url), null, responseHandler);
	}

	/** 网络连接不可用，提醒用户 */
	public static void showNotNet(final Context context) {
		// A worker thread, such as one making a sync request, has no looper for a toast, so the
		// main thread shows it.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Runs again on the main thread, where the looper check passes and the toast
					// is shown.
					showNotNet(context);
				}
			});
			return;
		}
		Toast.makeText(context, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
	}

	/**
	 * Caches Build.VERSION.RELEASE in appUserAgent on the first call and returns the cached string
	 * afterwards.
	 */
	public static String getSystemVersion() {
		if (appUserAgent == null || "".equals(appUserAgent)) {
			appUserAgent = Build.VERSION.RELEASE;
		}
		return appUserAgent;
	}

	private static final String JSESSIONCONFIG = "JSESSIONConfig";
}
