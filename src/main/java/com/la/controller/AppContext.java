/*
 * Application singleton that sets up shared services when the process starts and keeps app-wide
 * state: the HTTP cookie store, the logged-in user, the avatar table and the image loader.
 * onCreate stores the instance for getInstance, then sets up the download pool, emoticons, the
 * Polyv video client, JPush, the Baidu map SDK, the universal image loader and ShareSDK. The
 * logged-in user is kept in memory and also as JSON in a KV store under LOGIN_USER.
 * getLoginUserInfo reloads the user from that store when memory is empty, and logutUser clears
 * both copies.
 */
package com.la.controller;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.la.R;
import com.la.model.UserModel;
import com.la.model.VersionModel;
import com.la.util.DataUtils;
import com.la.util.DownloadService;
import com.la.util.EmoticonsUtils;
import com.la.util.KV;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * 全局应用程序类：用于保存和调用全局应用配置
 */
public class AppContext extends Application {

	/**
	 * Used both as the name of the KV store and as the key inside it.
	 */
	public static final String LOGIN_USER = "loginUser";

	public static int width;

	public Context mContext = this;

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Set in onCreate; getInstance returns null before that point.
	 */
	private static AppContext appContext = null;

	public static boolean isActive = true;

	public Map<String, Integer> avatars;
	
	public CookieStore cookieStore;

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = null;
		this.cookieStore = cookieStore;
	}

	/**
	 * A store must be set before this is called. Afterwards getCookieStore returns null until
	 * setCookieStore is called again.
	 */
	public void clearCookieStore() {
		cookieStore.clear();
		cookieStore = null;
	}
	
	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected. With no active network, the
		// result is false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance is non-null for everything that runs after this line.
		appContext = this;
		DownloadService.initPool(mContext);
		initEmotS();
		initPolyvCilent();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		SDKInitializer.initialize(this);
		// The global ImageLoader must be initialized with a configuration before it displays
		// images, so this runs before the shared instance is kept.
		initImageLoader(getApplicationContext());
		imageLoader = ImageLoader.getInstance();

		ShareSDK.initSDK(mContext);
	}
	
	private File saveDir;
	
	public void initPolyvCilent() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// If external storage is not mounted, saveDir keeps its current value, which is null
			// on first use, and is passed to the client as is.
			saveDir = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/polyvdownload");
			if (!saveDir.exists())
				saveDir.mkdir();
		}

		PolyvSDKClient client = PolyvSDKClient.getInstance();
		client.setReadtoken("YOUR_POLYV_READ_TOKEN");
		client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
		client.setPrivatekey("YOUR_POLYV_PRIVATE_KEY");
		client.setUserId("YOUR_POLYV_USER_ID");
		client.setSign(true);
		/* 设置保存路径 */
		client.setDownloadDir(saveDir);
		client.startService(getApplicationContext());
	}

	public Map<String, String> emotMap;

	/**
	 * 初始化表情
	 */
	private void initEmotS() {
		DataUtils.initEmots(mContext);
		EmoticonsUtils.initEmoticonsDB(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		// Loads run two steps below normal thread priority, and only one decoded size per image is
		// kept in memory. Disk cache files are named by the MD5 of the URI, and queued requests
		// are served newest first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static AppContext getInstance() {
		return appContext;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// When the lookup fails, an empty PackageInfo is returned instead of null, so callers can
		// read its fields but will see only default values.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	private UserModel loginUser = null;

	public void initLoginInfo(UserModel loginUser) {
		// A null user is ignored, which leaves both memory and storage unchanged.
		if (loginUser != null) {
			KV kv = new KV(AppContext.this, LOGIN_USER);
			Gson gson = new Gson();
			String userJson = gson.toJson(loginUser);
			kv.put(LOGIN_USER, userJson);
			kv.commit();
			this.loginUser = loginUser;
		}
	}

	public UserModel getLoginUserInfo() {
		UserModel model = null;
		if (this.loginUser != null) {
			model = this.loginUser;
		} else {
			Gson gson = new Gson();
			String userinfoStr;
			try {
				// If reading the KV store throws, null is returned and the in-memory copy stays
				// empty, so the next call tries storage again.
				userinfoStr = new KV(this, LOGIN_USER)
						.getString(LOGIN_USER, null);
			} catch (Exception e) {
				e.printStackTrace();
				return model;
			}
			// With nothing stored the string is null, Gson returns null for it, and the method
			// returns null; the next call reads storage again.
			this.loginUser = gson.fromJson(userinfoStr, UserModel.class);
			model = this.loginUser;
		}
		return model;
	}

	public void logutUser() {
		KV kv = new KV(AppContext.this, LOGIN_USER);
		// Clears the whole LOGIN_USER store, not just the user key, then drops the in-memory copy.
		kv.clear();
		kv.commit();
		this.loginUser = null;
	}

	public void initAvatars() {
		avatars = new HashMap<String, Integer>();
		avatars.put("0101", R.drawable.a_0101);
		avatars.put("0102", R.drawable.a_0102);
		avatars.put("0103", R.drawable.a_0103);
		avatars.put("0104", R.drawable.a_0104);
		avatars.put("0105", R.drawable.a_0105);
		avatars.put("0106", R.drawable.a_0106);
		avatars.put("0107", R.drawable.a_0107);
		avatars.put("0108", R.drawable.a_0108);
	}

	public Map<String, Integer> getAvatars() {
		// The table is built lazily on first use, or rebuilt if it is empty; initAvatars can also
		// be called directly to rebuild it.
		if (avatars == null || avatars.size() == 0) {
			initAvatars();
		}
		return avatars;
	}
	
	/**
	 * 获取版本信息
	 * 
	 * @return
	 */
	public VersionModel getVersion() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// versionCode is stored as a decimal string in number, and versionName in name. Unlike
		// getPackageInfo, this method lets a lookup failure propagate to the caller.
		String version = packInfo.versionName;
		int versionCode = packInfo.versionCode;
		VersionModel v = new VersionModel();
		v.setNumber(versionCode + "");
		v.setName(version);
		return v;
	}

}
