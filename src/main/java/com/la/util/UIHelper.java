/*
 * Static helpers that build Intents for the app's screens and start them, plus small builders for
 * toasts, progress dialogs and a network-settings alert. Each open method creates an explicit
 * Intent for one screen class and attaches extras under fixed string keys. It then either calls
 * startActivity or casts the Context to Activity and calls startActivityForResult with one of the
 * int codes declared at the top, so callers of those methods must pass an Activity. No instance
 * state is kept; the only shared state written is DataUtils.delDiary in openDiaryDetails.
 */
package com.la.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.la.controller.AppStart;
import com.la.controller.Welcome;
import com.la.controller.consult.ConsultDetails;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.diary.DiaryIndex;
import com.la.controller.diary.push.ChooseAddr;
import com.la.controller.diary.push.ChooseAddrSearch;
import com.la.controller.diary.push.PublishedActivity;
import com.la.controller.discovery.DiaryAite;
import com.la.controller.discovery.DiaryAiteDetails;
import com.la.controller.discovery.DiaryList;
import com.la.controller.discovery.MyPushDiaryList;
import com.la.controller.group.GroupDetails;
import com.la.controller.group.GroupList;
import com.la.controller.group.GroupSearch;
import com.la.controller.group.PersonInfo;
import com.la.controller.index.DownVideoLists;
import com.la.controller.index.LessonVideo;
import com.la.controller.lecturer.LecturerFavorList;
import com.la.controller.lecturer.LecturerList;
import com.la.controller.lesson.LessonFavorList;
import com.la.controller.lesson.LessonSearch;
import com.la.controller.not.NotificationDetail;
import com.la.controller.person.ChangeAddr;
import com.la.controller.person.ClipImage;
import com.la.controller.person.FindPwdFrist;
import com.la.controller.person.FindPwdSecond;
import com.la.controller.person.FindPwdThird;
import com.la.controller.person.Login;
import com.la.controller.person.NoActivity;
import com.la.controller.person.PersonCenter;
import com.la.controller.person.PersonCenterIndex;
import com.la.controller.person.PersonUpdateInfo;
import com.la.controller.person.Register;
import com.la.controller.person.UpdatePwd;
import com.la.controller.setting.FeedBack;
import com.la.controller.setting.Setting;
import com.la.controller.tab.Tabs;
import com.la.controller.webview.ImagePagerActivity;
import com.la.controller.webview.NetErrorDetails;
import com.la.controller.webview.PersonPic;
import com.la.controller.webview.WebApp;
import com.la.model.AddrModel;
import com.la.model.ArticleVo;
import com.la.model.DiaryLogModel;
import com.la.model.DiaryModel;
import com.la.model.DownloadVideo;
import com.la.model.GroupModel;
import com.la.model.LecturerVo;
import com.la.model.LessonModel;
import com.la.model.NotificationModel;
import com.la.model.UserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import junit.runner.Version;

/**
 * All members are static, so the class is used through its name and carries no per-call state
 * between methods.
 */
public class UIHelper {

	private static final String TAG = "UIHelper.class";
	/**
	 * These three and OPEN_LOGIN_BY_VIDEO all hold 0, so a result handler matching on 0 matches
	 * all four at once.
	 */
	public final static int OPEN_LOGIN_BY_TAB_GROUP = 0;
	public final static int OPEN_LOGIN_BY_VIDEO_INLINE = 0;
	public final static int OPEN_LOGIN_BY_TAB_NOT = 0;
	
	/**
	 * The codes from 10 to 22 are distinct from each other. OPEN_BY_GROUP_LIST, OPEN_BY_FIND_PWD,
	 * OPEN_DIARY_PUSH, DIARY_READ and AGREE_MENT are the ones this class passes to
	 * startActivityForResult, so they are what the calling Activity's onActivityResult receives.
	 */
	public final static  int OPEN_NO=10;
	public final static  int OPEN_BY_NOTI_LIST=11;
	public final static  int OPEN_BY_GROUP_LIST=12;
	public final static  int OPEN_BY_TABS=13;
	public final static  int DIARY_UPDATE=14;
	public final static  int GROUP_UPDATE=15;
	public final static int OPEN_REGISTER_BY_LOGIN = 16;
	public final static  int OPEN_BY_FIND_PWD=17;
	
	
	public final static  int OPEN_DIARY_PUSH=18;
	public final static  int DIARY_DEL=19;
	public final static  int DIARY_READ=20;
	public final static int OPEN_LESSON_DETAILS_FACTOR = 21;
	public static final int AGREE_MENT = 22;
	
	public final static  int OPEN_LOGIN_BY_VIDEO = 0;		//开启登陆到视频外部

	//注册登陆requestCode 返回 resultCode
	public final static int LOGIN_OPEN_REGISTER_REQUESTCODE = 1;
	public final static int LOGIN_OPEN_REGISTER_REPONSECODE = 2;

	// 发送礼包 requestCode 键值
	public final static int SEND_FRIEND_CARD = 6;
	public final static int SEND_SHOPS_CARD = 7;
	public final static int SEND_ADD_ELE_CARD = 8;
	
    

	// 请求事件类型
	public final static int REQUEST_EVENT_PROVINCES = 1;
	public final static int REQUEST_SIGN = 2;
	/**
	 * REQUEST_ADDRESS (3) is also the request code openClipImage uses. REQUEST_EVENT_PROVINCES
	 * shares 1 with LOGIN_OPEN_REGISTER_REQUESTCODE and with the literal 1 used by both address
	 * pickers, so one Activity that starts several of these cannot tell them apart by value alone.
	 */
	public final static int REQUEST_ADDRESS = 3;
	public final static int REQUEST_INVENT = 4;
	public final static int REQUEST_NAME = 5;
	
	public static void openBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// The stock browser is asked for first; without it any app that views the link opens it.
		it.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// Clearing the component makes the intent implicit again, so the system resolves
			// ACTION_VIEW for the URI itself; if nothing can handle it, this second call throws
			// ActivityNotFoundException to the caller.
			it.setComponent(null);
			context.startActivity(it);
		}
	}

	/**
	 * The url and isCanZoom extra keys are the contract with the web screen; renaming one here
	 * without the receiver silently drops the value.
	 */
	public static void showWebApp(Context context, String url,
			boolean isCanZoom) {
		Intent intent = new Intent(context, WebApp.class);
		intent.putExtra("url", url);
		intent.putExtra("isCanZoom", isCanZoom);
		context.startActivity(intent);
	}
	/**
	 * Same extras as showWebApp plus isFromRegister, but started for a result under AGREE_MENT
	 * (22). context must be an Activity or the cast throws ClassCastException, and the answer
	 * comes back to that Activity's onActivityResult.
	 */
	public static void showWebAppRegister(Context context, String url,
			boolean isCanZoom,boolean isFromRegister) {
		Intent intent = new Intent(context, WebApp.class);
		intent.putExtra("url", url);
		intent.putExtra("isCanZoom", isCanZoom);
		intent.putExtra("isFromRegister", isFromRegister);
		((Activity) context).startActivityForResult(intent,
				UIHelper.AGREE_MENT);
	}
	public static void showVersion(Context context) {
		Intent intent = new Intent(context, Version.class);
		context.startActivity(intent);
	}
	
	public static void openNetErrorDetails(Context context) {
		Intent intent = new Intent(context, NetErrorDetails.class);
		context.startActivity(intent);
	}
	
	/**
	 * Shows a two-button alert: the positive button opens the system wireless settings, and the
	 * negative one only closes the dialog.
	 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("请检查您的网络连接")
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = null;
								// SDK_INT above 10 means API 11 or later, where the public
								// ACTION_WIRELESS_SETTINGS action is used; on API 10 and below the
								// settings screen is named directly by package and class with a
								// VIEW action.
								if (Build.VERSION.SDK_INT > 10) {
									intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								// No explicit dismiss is needed here, because an AlertDialog
								// button closes the dialog after its listener runs.
								context.startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 短暂显示Toast信息
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void showToast(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looper.prepare throws if this thread already has a Looper, so call this only from a worker
	 * thread that has none. Looper.loop blocks until the looper quits, once the short toast's 2
	 * seconds are over.
	 */
	public static void ThreadToast(Context cont, String msg) {
		Looper.prepare();
		showToast(cont, msg);
		// The Handler binds to the Looper prepared just above, so quit runs on this same thread
		// 2000 ms later and lets loop return.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 2000);
		// Nothing posted to this thread's queue, the quit runnable included, is processed until
		// loop starts.
		Looper.loop();

	}

	/**
	 * 
	 * 多行提示
	 * @param cont	上下文
	 * @param msgs	消息数组
	 * @param duration 参照Toast.LENGTH_LONG 设置消息出现的时间
	 */
	@SuppressLint("NewApi")
	public static void showToast(Context cont, String[] msgs, int duration) {
		// Builds a custom toast view: a vertical LinearLayout with the system toast frame as
		// background, holding one light-coloured TextView per message in array order.
		Toast toast = new Toast(cont);
		LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both directions are WRAP_CONTENT, and the same param object is shared by the layout and
		// by every TextView added below.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				linear_params);
		LinearLayout mLinearLayout = new LinearLayout(cont);
		mLinearLayout.setLayoutParams(param);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundResource(android.R.drawable.toast_frame);
		mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// A null array shows nothing at all, while an empty array still shows an empty framed
		// toast.
		if (msgs != null) {
			for (int i = 0; i < msgs.length; i++) {
				// 文本取值
				TextView view = new TextView(cont);
				view.setLayoutParams(param);
				view.setTextColor(cont.getResources().getColor(
						android.R.color.background_light));
				mLinearLayout.addView(view);
				view.setText(msgs[i]);
			}
			// 设置toast显示的时长
			if (duration != 0) {
				// Reached for any nonzero duration; zero falls to the else branch and becomes
				// LENGTH_LONG. Because Toast.LENGTH_SHORT is 0, passing it also gives a long
				// toast; only LENGTH_LONG (1) reaches setDuration unchanged.
				toast.setDuration(duration);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			// 设置UI
			toast.setView(mLinearLayout);
			// 显示
			toast.show();
		}
	}
	/**
	 * 多行显示Toast信息
	 * 
	 * @param cont
	 * @param msgs
	 */
	public static void showToast(Context cont, String[] msgs) {
		// Passing 0 selects LENGTH_LONG in the three-argument overload.
		showToast(cont, msgs, 0);
	}
	/**
	 * 短暂显示Toast信息
	 * 
	 * @param cont
	 */
	public static void showToast(Context cont, int msg) {
		// msg is a string resource id, which makeText resolves through the context's resources
		// rather than showing the number.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短暂显示Toast信息
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void showToast(Context cont, String msg, int time) {
		// time goes straight to makeText, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 正在加载
	 * 
	 * @param context
	 */
	public static void progressMessage(Context context, String upMsg,
			String downMsg, boolean indeterminate, boolean cancelable) {
		// Shows the dialog and keeps no reference to it; with cancelable true the user can close
		// it with Back.
		ProgressDialog.show(context, upMsg, downMsg, indeterminate, cancelable);
	}

	/**
	 * The dialog is indeterminate and closes with Back, but touches outside it do not cancel it;
	 * the caller must dismiss the returned dialog.
	 */
	public static ProgressDialog progressDialog(Context context) {
		ProgressDialog dialog=ProgressDialog.show(context, "", "加载中...", true, true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	public static ProgressDialog progressDialog(Context context,String msg) {
		final ProgressDialog dialog = ProgressDialog.show(context, "", msg, true, true);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog dismisses itself 30000 ms (30 s) after it is shown, on the Timer's own
		// thread. Each call starts a new Timer thread, cancelled once the dialog is dismissed.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 30000);
		// A caller that sets its own OnDismissListener on the returned dialog replaces this one,
		// and the timer is then no longer cancelled on dismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				timer.cancel();
			}
		});
		return dialog;
		
	}
	
	public static ProgressDialog progressDialog(Context context, int res) {
		// res is a string resource id, resolved with getString before the dialog is built.
		ProgressDialog dialog=ProgressDialog.show(context, "", context.getString(res), true, true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	/**
	 * Returns a non-cancel-on-touch dialog whose whole content is the given layout resource; the
	 * caller dismisses it.
	 */
	public static Dialog showRoundProcessDialog(Context mContext, int layout) {

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Home and Search presses are consumed so the dialog does not react to them. Back
				// returns false and keeps its default handling, so the dialog can still be
				// cancelled with Back.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		Dialog mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// setContentView must follow show: showing runs the dialog's onCreate, which installs the
		// AlertDialog's own layout and would replace a view set earlier.
		mDialog.setContentView(layout);
		return mDialog;
	}

	/**
	 * 开启注册
	 * 
	 * @param context
	 */
	public static void openRegister(Context context) {
		// context must be an Activity for the cast; the result comes back under
		// LOGIN_OPEN_REGISTER_REQUESTCODE (1).
		Intent intent = new Intent(context, Register.class);
		((Activity) context).startActivityForResult(intent,
				LOGIN_OPEN_REGISTER_REQUESTCODE);
	}

	/**
	 * 开启启动广告
	 * 
	 * @param context
	 */
	public static void openAppStart(Context context) {
		Intent intent = new Intent(context, AppStart.class);
		context.startActivity(intent);
	}
	
	public static void openTabs(Context context) {
		Intent intent = new Intent(context, Tabs.class);
		context.startActivity(intent);
	}
	
	public static void openWelcome(Context context) {
		Intent intent = new Intent(context, Welcome.class);
		context.startActivity(intent);
	}

	/**
	 * 开启后台跳回方法
	 * 
	 */

	public static void openTabs(Context context, String type, String message) {
		// Like openTabs(Context), but it passes the type and message strings as extras under those
		// keys.
		Intent intent = new Intent(context, Tabs.class);
		intent.putExtra("type", type);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}
	
	/**
	 * 开启带参空白页面
	 * @param context
	 * @param type
	 * @param message
	 */
	public static void openNoActivity(Context context, String type, String message) {
		Intent intent = new Intent(context, NoActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
		// receiver, where startActivity without it throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", type);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}

	/**
	 * 开启登陆页面
	 * 
	 * @param context
	 */
	public static void openLogin(Context context) {
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}

	/**
	 * 开启个人资料界面
	 * 
	 * @param context
	 */
	public static void openPeronInfo(Context context, String userId) {
		Intent intent = new Intent(context, PersonInfo.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	/**
	 * 开启修改密码页面
	 * 
	 * @param context
	 */
	public static void openUpdatePwd(Context context) {
		Intent intent = new Intent(context, UpdatePwd.class);
		context.startActivity(intent);
	}

	/**
	 * 开启我的收货地址页面
	 * 
	 * @param context
	 */
	public static void openChangeAddr(Context context) {
		Intent intent = new Intent(context, ChangeAddr.class);
		context.startActivity(intent);
	}
	
	/**
	 * 找回密码 Frist页面
	 * 
	 * @param context
	 */
	public static void openFindPwdFrist(Context context) {
		// All three password-recovery steps are started under OPEN_BY_FIND_PWD (17), so
		// onActivityResult sees the same code whichever step ran.
		Intent intent = new Intent(context, FindPwdFrist.class);
		((Activity) context).startActivityForResult(intent, OPEN_BY_FIND_PWD);
	}

	/**
	 * 找回密码 Second页面
	 * 
	 * @param context
	 */
	public static void openFindPwdSecond(Context context,String maskPhone,String captcha) {
		Intent intent = new Intent(context, FindPwdSecond.class);
		intent.putExtra("captcha", captcha);
		intent.putExtra("maskPhone", maskPhone);
		((Activity) context).startActivityForResult(intent, OPEN_BY_FIND_PWD);
	}
	
	/**
	 * 找回密码 Third页面
	 * 
	 * @param context
	 */
	public static void openFindPwdThird(Context context) {
		Intent intent = new Intent(context, FindPwdThird.class);
		((Activity) context).startActivityForResult(intent, OPEN_BY_FIND_PWD);
	}
	/**
	 * 搜索页面
	 * 
	 * @param context
	 */
	public static void openLessonSearch(Context context) {
		Intent intent = new Intent(context, LessonSearch.class);
		context.startActivity(intent);
	}

	/**
	 * 个人中心 页面
	 * 
	 * @param context
	 */
	public static void openPersonCenter(Context context) {
		Intent intent = new Intent(context, PersonCenter.class);
		context.startActivity(intent);
	}

	/**
	 * 切头像页面
	 * 
	 * @param context
	 */
	public static void openClipImage(Context context, Uri uri) {
		Intent intent = new Intent(context, ClipImage.class);
		// The image URI travels as the intent's data rather than as an extra, and the result
		// returns under REQUEST_ADDRESS (3).
		intent.setData(uri);
		((Activity) context).startActivityForResult(intent,
				UIHelper.REQUEST_ADDRESS);
	}

	/**
	 * 个人资料 页面
	 * 
	 * @param context
	 */
	public static void openPersonUpdateInfo(Context context) {
		Intent intent = new Intent(context, PersonUpdateInfo.class);
		context.startActivity(intent);
	}

	/**
	 * 个人中心首页 页面
	 * 
	 * @param context
	 */
	public static void openPersonCenterIndex(Context context) {
		Intent intent = new Intent(context, PersonCenterIndex.class);
		context.startActivity(intent);
	}

	/**
	 * 设置 页面
	 * 
	 * @param context
	 */
	public static void openSetting(Context context) {
		Intent intent = new Intent(context, Setting.class);
		context.startActivity(intent);
	}

	/**
	 * 反馈 页面
	 * 
	 * @param context
	 */
	public static void openFeedBack(Context context) {
		Intent intent = new Intent(context, FeedBack.class);
		context.startActivity(intent);
	}

	/**
	 * 推送消息 页面
	 * 
	 * @param context
	 */
	public static void openMessageModel(Context context,
			NotificationModel notificationModel) {
		Intent intent = new Intent(context, NotificationDetail.class);
		// putExtra accepts the model only because its type is Serializable or Parcelable; the same
		// holds for every model passed as an extra below.
		intent.putExtra("notificationModel", notificationModel);
		context.startActivity(intent);
	}

	/**
	 * 听课页面
	 * 
	 * @param context
	 * @param lessonModel
	 */
	public static void openLessonVideo(Context context,
			LessonModel lessonModel) {
		// The player starts only when isOnline() is false; for other lessons the call returns
		// without opening anything.
		if (!lessonModel.isOnline()) {
			Intent intent = new Intent(context, LessonVideo.class);
			intent.putExtra("lessonModel", lessonModel);
			intent.putExtra("vid", lessonModel.getVideoId());
			
			context.startActivity(intent);
		}

	}

	public static void openLessonVideo(Context context,
			DownloadVideo downloadVideo) {
		Intent intent = new Intent(context, LessonVideo.class);
		intent.putExtra("downloadVideo", downloadVideo);
		intent.putExtra("vid", downloadVideo.getVid());
		// The local file name is the vid with its last character replaced by 1, plus .mp4, inside
		// the SDK download directory; for example, a vid abc_2 gives abc_1.mp4. An empty vid makes
		// substring(0, -1) throw StringIndexOutOfBoundsException.
		intent.putExtra(
				"path",
				new File(PolyvSDKClient.getInstance().getDownloadDir(),
						downloadVideo.getVid().substring(0, downloadVideo.getVid().length()-1)+"1.mp4")
						.getPath());
		context.startActivity(intent);
	}

	/**
	 * 开启下载列表
	 * 
	 * @param context
	 */
	public static void openDownVideoLists(Context context) {
		Intent intent = new Intent(context, DownVideoLists.class);
		context.startActivity(intent);
	}

	/**
	 * 开启课程收藏列表列表
	 * 
	 * @param context
	 */
	public static void openLessonFacvorList(Context context) {
		Intent intent = new Intent(context, LessonFavorList.class);
		context.startActivity(intent);
	}

	/**
	 * 开启老师收藏列表
	 * 
	 * @param context
	 */
	public static void openLecturerFacvorList(Context context) {
		Intent intent = new Intent(context, LecturerFavorList.class);
		context.startActivity(intent);
	}
	/**
	 * Group details, group search, diary index and diary details all return under
	 * OPEN_BY_GROUP_LIST (12), so one handler serves all four.
	 */
	public static void openGroupDetail(Context context, GroupModel groupModel) {
		Intent intent = new Intent(context, GroupDetails.class);
		intent.putExtra("groupModel", groupModel);
		((Activity) context).startActivityForResult(intent, OPEN_BY_GROUP_LIST);
	}

	public static void openGroupList(Context context) {
		Intent intent = new Intent(context, GroupList.class);
		context.startActivity(intent);
	}

	public static void openGroupSearch(Context context, int requestCode) {
		Intent intent = new Intent(context, GroupSearch.class);
		((Activity) context)
				.startActivityForResult(intent, OPEN_BY_GROUP_LIST);
	}

	public static void openDiaryIndex(Context context, GroupModel groupModel) {
		Intent intent = new Intent(context, DiaryIndex.class);
		intent.putExtra("groupModel", groupModel);
		((Activity) context).startActivityForResult(intent, OPEN_BY_GROUP_LIST);
	}
	public static void openDiaryDetails(Context context, DiaryModel diaryModle,boolean isFromMyPush) {
		Intent intent = new Intent(context, DiaryDetails.class);
		
		// A diary with state 2 is also stored in the shared static DataUtils.delDiary before the
		// screen opens; for any other state that field keeps its earlier value.
		if(diaryModle.getState() == 2){
			DataUtils.delDiary = diaryModle;
		}
		
		intent.putExtra("diary", diaryModle);
		intent.putExtra("isFromMyPush", isFromMyPush);
		((Activity) context).startActivityForResult(intent, OPEN_BY_GROUP_LIST);
	}

	public static void openConsultDetail(Context context,
			ArticleVo articleVo, boolean isfromlist) {
		Intent intent = new Intent(context, ConsultDetails.class);
		intent.putExtra("articleVo", articleVo);
		intent.putExtra("isfromlist", isfromlist);
		context.startActivity(intent);
	}

	public static void openMyPushDiaryList(Context context) {
		Intent intent = new Intent(context, MyPushDiaryList.class);
		context.startActivity(intent);
	}

	public static void openDiaryList(Context context, LecturerVo lecturerVo) {
		Intent intent = new Intent(context, DiaryList.class);
		intent.putExtra("lecturer", lecturerVo);
		context.startActivity(intent);
	}
	
	public static void openDiaryList(Context context, UserModel userModel) {
		Intent intent = new Intent(context, DiaryList.class);
		intent.putExtra("userModel", userModel);
		context.startActivity(intent);
	}

	public static void openDiaryAite(Context context) {
		Intent intent = new Intent(context, DiaryAite.class);
		context.startActivity(intent);
	}

	public static void openDiaryPush(Context context) {
		Intent intent = new Intent(context, PublishedActivity.class);
		((Activity) context).startActivityForResult(intent,
				OPEN_DIARY_PUSH);
	}

	public static void openLecturerList(Context context) {
		Intent intent = new Intent(context, LecturerList.class);
		context.startActivity(intent);
	}

	/**
	 * Both address pickers use the literal request code 1, the same value as
	 * LOGIN_OPEN_REGISTER_REQUESTCODE and REQUEST_EVENT_PROVINCES.
	 */
	public static void openChooseAddr(Context context, AddrModel chooseAddr) {
		Intent intent = new Intent(context, ChooseAddr.class);
		intent.putExtra("chooseAddr", chooseAddr);
		((Activity) context).startActivityForResult(intent, 1);
	}
	
	public static void openChooseAddrSearch(Context context,double latitude,double longitude) {
		Intent intent = new Intent(context, ChooseAddrSearch.class);
		// The coordinates go as double extras, so the receiver has to read them with
		// getDoubleExtra and a default.
		intent.putExtra("latitude",latitude);
		intent.putExtra("longitude",longitude);
		((Activity) context).startActivityForResult(intent, 1);
	}
	public static void openDiaryAiteDetails(Context context,  DiaryLogModel diaryLogModel) {
		Intent intent = new Intent(context, DiaryAiteDetails.class);
		// The result comes back under DIARY_READ (20).
		intent.putExtra("diaryLogModel", diaryLogModel);
		((Activity) context).startActivityForResult(intent, DIARY_READ);
	}

	public static void openDiaryList(Context context,String userId,String userName,String userIcon) {
		Intent intent = new Intent(context, DiaryList.class);
		// Builds a UserModel holding only id, name and avatar thumbnail, then sends it under the
		// same userModel key as the UserModel overload.
		UserModel userModel = new UserModel();
		userModel.setId(userId);
		userModel.setUsername(userName);
		userModel.setAvatarThumbnail(userIcon);
		intent.putExtra("userModel", userModel);
		context.startActivity(intent);
	}
	/**
	 * Returns a listener instead of finishing now, so it can be set as a click handler. The
	 * listener holds activity for as long as the view it is set on keeps it.
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
	public static void openPersonPic(Context context,String imageUrl, String smallUrl) {
		Intent intent = new Intent(context, PersonPic.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("smallUrl", smallUrl);
		context.startActivity(intent);
		 
	}
	
	/**
	 * 打开图片浏览器
	 * @param context
	 * @param position 当前索引
	 * @param imageUrls 当前元素图片集合
	 * @param smallImageUrls 当前元素小图集合
	 */
	public static void openImageBro(Context context, int position,
			ArrayList<String> imageUrls,ArrayList<String> smallImageUrls ) {
		// Both lists go as ArrayList extras along with the start index; nothing here checks that
		// position is in range or that the lists have equal sizes.
		Intent imagePagerIntent = new Intent(context, ImagePagerActivity.class);
		imagePagerIntent.putExtra("image_urls", imageUrls);
		imagePagerIntent.putExtra("image_small_urls", smallImageUrls);
		imagePagerIntent.putExtra("image_index", position);
		context.startActivity(imagePagerIntent);
	}
	
	
/**
 * 单张浏览
 * @param context
 * @param url
 * @param smallurl
 */
	public static void openImageBro(Context context,
			String url,String smallurl ) {
		// The single-image form uses its own keys and sends no index extra, unlike the list
		// overload above.
		Intent imagePagerIntent = new Intent(context, ImagePagerActivity.class);
		imagePagerIntent.putExtra("image_single_url", url);
		imagePagerIntent.putExtra("image_single_small_url", smallurl);
		context.startActivity(imagePagerIntent);
	}
}
