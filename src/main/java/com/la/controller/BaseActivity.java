/*
 * Base class for the app's screens: it applies a light theme with no title bar, keeps the soft
 * keyboard hidden on open, and gives subclasses helpers to switch the loading, retry and
 * network-error views, set up the title bar and build image-loading options. It also tracks
 * whether the app is in front through the static AppContext.isActive flag: onStop clears it once
 * no process of this package is foreground or visible, and the next onResume sets it again and, if
 * the device is not yet recorded as registered, sends a registration request through
 * UserCenterService. The view helpers look views up by id, so subclasses must call setContentView
 * first, and loading() and loadingFailOrSuccess need initNetView to have run.
 */
package com.la.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.la.R;
import com.la.service.bus.UserCenterService;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * activity 基类
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	protected Context mContext = this; // context对象

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载
																	// 单例类

	protected LinearLayout not_error; // 网络不佳提示

	protected TextView refresh; // 刷新按钮
	protected ProgressBar loading;  // 加载中图标

	protected DisplayImageOptions options; // 图片加载参数设置圆角

	protected DisplayImageOptions rightOptions; // 图片加载参数 直角 用于取小图

	protected AppContext appContext;

	protected ActionBarView mActionBarView;    //标题栏 自定义view

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window uses it when it is created.
		this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// The application class must be AppContext, or this cast throws ClassCastException.
		appContext = (AppContext) getApplication();
		// The keyboard stays hidden when the screen opens, even if an EditText takes focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Shows the back button by default.
	 */
	protected void initActionBarView(String title) {
		initActionBarView(title, true);
	}

	/**
	 * 初始化网络异常提示
	 */
	protected void initNotError() {
		// findViewById returns null when the layout has no R.id.not_error view, and the next line
		// would then throw NullPointerException.
		not_error = (LinearLayout) findViewById(R.id.not_error);
		not_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.openNetErrorDetails(mContext);
			}
		});
	}

	/**
	 * 初始化网络请求状态
	 */
	protected void initNetView() {
		// These fields stay null until this runs, so loading() and loadingFailOrSuccess would
		// throw before it.
		refresh = (TextView) findViewById(R.id.refresh);
		loading = (ProgressBar) findViewById(R.id.loading);
		initNotError();
	}
	
	/**
	 * 網絡加載中
	 */
	protected void loading(){
		loading.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
		not_error.setVisibility(View.GONE);
	}


	/**
	 * 网络加载完毕
	 * 
	 * @param isShowTop
	 *            网络异常（true则显示异常 ui）
	 * @param isSuccess
	 *            网络加载成功（true则显示成功ui）
	 */
	protected void loadingFailOrSuccess(boolean isShowTop, boolean isSuccess) {
		// There are three outcomes. Success hides both the refresh button and the error banner. A
		// failure with isShowTop shows only the banner, and any other failure shows only the
		// refresh button; for example (false, false) leaves only refresh visible.
		loading.setVisibility(View.GONE);
		if (isSuccess) {
			refresh.setVisibility(View.GONE);
			not_error.setVisibility(View.GONE);
		} else {
			if (isShowTop) {
				refresh.setVisibility(View.GONE);
				not_error.setVisibility(View.VISIBLE);
			} else {
				refresh.setVisibility(View.VISIBLE);
				not_error.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示或隐藏刷新异常
	 * 
	 * @param isShow
	 *            true 显示 VISIBLE 反之 GONED
	 */
	protected void changShowNotError(boolean isShow) {
		if (isShow) {
			not_error.setVisibility(View.VISIBLE);
		} else {
			not_error.setVisibility(View.GONE);
		}
	}

	/**
	 * Resolves the string resource and always shows the back button.
	 */
	protected void initActionBarView(int id) {
		initActionBarView(getResources().getString(id), true);
	}

	/**
	 * 初始化actionbarview 主要是修改左侧图标
	 */
	protected void initActionBarView(String title, boolean isBackBt) {
		// The layout must contain an ActionBarView with id R.id.title.
		mActionBarView = (ActionBarView) findViewById(R.id.title);
		mActionBarView.setTitle(title);
		if (isBackBt) {
			// The back image calls onFinish, so a subclass that overrides onFinish changes what
			// back does.
			mActionBarView.setLeftImg(R.drawable.nav_back,
					new ActionBarView.OnLeftButtonClickListener() {

						@Override
						public void onClick(View button) {
							onFinish();
						}
					});
		}

	}

	/**
	 * activity 的finish 方法
	 */
	public void onFinish() {
		finish();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The app counts as gone to the background only when no process of this package is
		// foreground or visible, so moving between the app's own screens keeps the flag set.
		if(!isAppOnForeground()){

			AppContext.isActive = false;
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 0 and arg1 6 have an effect: they record in shared
			// preferences that the device is registered. All other messages are ignored.
			if (msg.what == 0) {
				switch (msg.arg1) {
				case 6: // 设备注册成功
					SharedPrefenceOperat.setDerviceRegister(mContext,true);
					break;
				}
			} 
		}
	};
	
	public String mImagePath = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static and shared by every activity, so this block runs once per launch or
		// return from the background, not on each screen change.
		if(!AppContext.isActive){
			AppContext.isActive = true;
			// Registration is skipped once the preference flag is set. The request sends the push
			// registration id, the device model, "PHONE", the brand, "Android" and the OS release.
			if(!SharedPrefenceOperat.getDerviceRegister(mContext))
				new UserCenterService(mContext).registerDervice(JPushInterface.getRegistrationID(mContext),
						this.getDerviceModel(),"PHONE",this.getDerviceBrand(),"Android",this.getSystemVersion(),null,
						mContext);
		}
	}
	
	/**
	 * 获取图片加载属性类
	 * 
	 * @param isRoundPixels
	 *            true 是圆角 反之直角
	 * @param imgId
	 *            加载失败图片 默认图片id
	 * @return DisplayImageOptions
	 */
	protected DisplayImageOptions initImageLoad(boolean isRoundPixels, int imgId) {
		// This local variable shadows the field. Both branches use imgId for the stub, failure and
		// empty-URI images and cache in memory and on disk.
		DisplayImageOptions options;
		if (isRoundPixels) {

			// Rounded images use the corner radius from R.integer.round_pixels_min.
			options = new DisplayImageOptions.Builder()
					.showStubImage(imgId)
					.showImageOnFail(imgId)
					.showImageForEmptyUri(imgId)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(
							new RoundedBitmapDisplayer(mContext.getResources()
									.getInteger(R.integer.round_pixels_min)))
					.build();
			// Each call replaces the stored field, so the last call for each corner style wins.
			this.options = options;
		} else {
			options = new DisplayImageOptions.Builder()
					.showStubImage(imgId).cacheInMemory()
					.showImageForEmptyUri(imgId).showImageOnFail(imgId)
					.cacheOnDisc().build();
			this.rightOptions = options;
		}
		return options;
	}

	/**
	 * 获取图片加载属性类 默认
	 * 
	 * @param isRoundPixels
	 *            是否是圆角 true 是 反之不是
	 * @return DisplayImageOptions
	 */
	protected DisplayImageOptions initImageLoad(boolean isRoundPixels) {
		return initImageLoad(isRoundPixels, 0);
	}

	/**
	 * 获取图片加载属性类 默认
	 * 
	 * @return DisplayImageOptions
	 */
	protected DisplayImageOptions initImageLoad() {
		// With no arguments, the options are rounded and use image id 0.
		return initImageLoad(true);
	}
	
	/**
	 * 获取TOUCH 点击事件 用于给父类EditText 设置隐藏键盘 点击布局 使用父类其他控件点击时候另作统一设置。。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is checked, and the event always goes on to super so the touched view
		// still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	protected boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can cause the keyboard to be hidden.
		if (v != null && (v instanceof EditText)) {
			return isMotionEventView(v, event);
		}
		return false;
	}
	
	protected boolean isMotionEventView(View v, MotionEvent event) {

		boolean result = false;
		if (v != null) {
			// The view's window position plus its size gives its rectangle. Example: an EditText
			// at (20,100) sized 200x50 covers x 20..220 and y 100..150. A tap at (100,120) returns
			// false and the keyboard stays; a tap at (100,300) returns true and the keyboard is
			// hidden. The comparisons are strict, so a tap exactly on an edge counts as outside.
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;

	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	protected void hideSoftInput(IBinder token) {
		// A null token, which means no attached window, is ignored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, 0);
		}
	}

	public boolean isAppOnForeground() {
	    // Returns true only if a running process with this package name has foreground or visible
	    // importance. A null process list returns false.
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List < ActivityManager.RunningAppProcessInfo > appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    for (ActivityManager.RunningAppProcessInfo appProcess: appProcesses) {
	        if (appProcess.processName.equals(packageName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	        		||appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/***
	 * 获得设备型号
	 * 
	 * @return
	 */
	public String getDerviceModel() {
		// The model, release and brand getters supply the device details sent at registration.
		return android.os.Build.MODEL;
	}
	
	/***
	 * 获得系统版本号
	 * 
	 * @return
	 */
	public String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	
	/***
	 * 获得SDK版本号
	 * 
	 * @return
	 */
	public int getSystemVersionCode() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/***
	 * 获得设备品牌
	 * 
	 * @return
	 */
	public String getDerviceBrand() {
		return android.os.Build.BRAND;
	}
	
	/**
	 * Empty hook for subclasses to override.
	 */
	protected void loadData(){
		
	}
	
	/**
	 * load complete
	 */
	protected void loadDataSuccess(){
		// Looks up R.id.loading each time, so this works without initNetView but needs that id in
		// the layout.
		findViewById(R.id.loading).setVisibility(View.GONE);
	}
	
	
	/**
	 *  load fail
	 */
	protected void loadDataFail(){
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

}
