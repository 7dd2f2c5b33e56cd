/*
 * Shows the logged-in user's profile and links to the address, info and password edit screens. On
 * every onResume it re-reads the user from AppContext and closes if nobody is logged in. Tapping
 * the avatar opens a popup to take a photo (request 1) or pick one from the gallery (request 2).
 * Both results go to a clip screen (request 3), and the "image" path that screen returns is
 * uploaded. Uploads and logout each use a handler from initHandler, whose flag chooses between
 * refreshing the stored user and clearing the session to return to the tabs.
 */
package com.la.controller.person;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.AppManager;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.PopupwindowHelper;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

import java.io.File;

public class PersonCenter extends BaseActivityManager implements View.OnClickListener {
	private static final String TAG = "PersonCenter.class";
	private TextView username, email, user_sex, phone, addr, grade;
	private UserModel loginUser;
	private AppContext appContext;
	private RelativeLayout update_pwd, update_info, change_addr;
	private UserCenterService userService;
	private Button btn_logut;
	private ImageView user_icon;
	private PopupWindow pop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		appContext = (AppContext) getApplication();
		userService = new UserCenterService(mContext);
		// options is the inherited field that imageLoader uses in updateView to load the thumbnail
		// with a default avatar.
		options = initImageLoad(true, R.drawable.avatar_user);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking in onResume means that returning from an edit screen refreshes the fields, and
		// a logout elsewhere closes this screen.
		checkLogin();
	}

	/**
	 * @description:查询是否已经登录,未登录则返回上一页
	 */
	private void checkLogin() {
		if (appContext.getLoginUserInfo() == null) {
			onFinish();
		} else {
			loginUser = appContext.getLoginUserInfo();
			updateView();
		}
	}

	/**
	 * @description:初始化视图
	 */
	private void initView() {
		initActionBarView("个人中心");
		username = (TextView) findViewById(R.id.username);
		email = (TextView) findViewById(R.id.email);
		user_sex = (TextView) findViewById(R.id.user_sex);
		grade = (TextView) findViewById(R.id.grade);
		update_pwd = (RelativeLayout) findViewById(R.id.update_pwd);
		update_info = (RelativeLayout) findViewById(R.id.update_info);
		phone = (TextView) findViewById(R.id.phone);
		btn_logut = (Button) findViewById(R.id.logut);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		addr = (TextView) findViewById(R.id.addr);
		update_pwd.setOnClickListener(this);
		change_addr = (RelativeLayout) findViewById(R.id.change_addr);
		change_addr.setOnClickListener(this);
		btn_logut.setOnClickListener(this);
		update_info.setOnClickListener(this);
	}

	/**
	 * @description:用登录用户的信息填充页面
	 */
	private void updateView() {
		// The username comes from preferences rather than from loginUser, and an empty stored
		// value leaves the old text in place.
		String usernamestr = SharedPrefenceOperat.getNumPasswd(mContext);
		if (!StringUtils.isEmpty(usernamestr))
			username.setText(usernamestr);
		phone.setText(loginUser.getPhone());
		// With no thumbnail but an avatar key, the icon is the built-in drawable mapped to that
		// key; otherwise the thumbnail URL is loaded.
		if (StringUtils.isEmpty(loginUser.getAvatarThumbnail()) && !StringUtils.isEmpty(loginUser.getAvatar()))
			user_icon.setImageResource(appContext.getAvatars().get(loginUser.getAvatar()));
		else
			imageLoader.displayImage(loginUser.getAvatarThumbnail(),
					user_icon, options);
		// The listener is attached here rather than in initView, so the avatar becomes tappable
		// only once a user is confirmed.
		user_icon.setOnClickListener(this);
		addr.setText(loginUser.getCity() + " " + loginUser.getDistrict());
		user_sex.setText(loginUser.getSex());
		email.setText(loginUser.getEmail());
		// The shown level is one above the stored rank: a rank of "2" shows "V3", and an empty
		// rank shows 普通会员.
		grade.setText(StringUtils.isEmpty(loginUser.getUserRank()) ? "普通会员"
				: "V" + (Integer.parseInt(loginUser.getUserRank()) + 1));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_icon:
			choosePic();
			break;
		case R.id.change_addr:
			UIHelper.openChangeAddr(mContext);
			break;
		case R.id.update_info:
			UIHelper.openPersonUpdateInfo(mContext);
			break;
		case R.id.update_pwd:
			UIHelper.openUpdatePwd(mContext);
			break;
		case R.id.logut:
			// With isLogut true, the reply clears the session instead of refreshing the user.
			userService.logut(initHandler(true), mContext);
			break;
		default:
			break;
		}
	}

	private void choosePic() {
		// The popup is kept so the click listener below can dismiss it after starting the picker.
		pop = PopupwindowHelper.getPopupwindowHelper().choosePop(
				(Activity) mContext, clickListener, "拍照", "从本地相册选择");
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:// 拍摄照片
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to head.jpg at the external storage root, and
				// case 1 reads it back from that same path.
				captureIntent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(
								Environment.getExternalStorageDirectory(),
								"head.jpg")));
				startActivityForResult(captureIntent, 1);
				pop.dismiss();
				break;
			case R.id.btn2:// 从手机相册里面选择照片
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, 2);
				pop.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The codes match the ones passed to startActivityForResult: 1 for the camera, 2 for the
		// gallery, 3 for the clip screen.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(
						Environment.getExternalStorageDirectory()
								+ "/head.jpg");
				clipImage(Uri.fromFile(temp));
			}

			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {

				// The gallery returns the chosen image's URI in the result intent's data.
				clipImage(data.getData());
			}
			break;
		case 3:
			// The clip result is used whenever it has data and an "image" extra, whatever its
			// resultCode.
			if (data != null) {
				String path = data.getStringExtra("image");
				if (path != null)
					uploadFile(path);
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @description:上传裁剪后的头像
	 */
	private void uploadFile(String path) {

		userService.uploadFile(path, initHandler(false),
				mContext);
	}

	/**
	 * @description: 裁剪图片
	 */
	private void clipImage(Uri uri) {
		UIHelper.openClipImage(mContext, uri);
	}
	
	/**
	 * 
	 * @description:用户信息修改后进行回调
	 */
	private Handler initHandler(final boolean isLogut) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// For uploads, what == 0 replaces the cached user with the returned model and
				// redraws the page.
				if (msg.what == 0 && !isLogut) {
					loginUser = (UserModel) msg.obj;
					appContext.initLoginInfo(loginUser);
					updateView();
				}

				// The logout branch runs for any reply, whatever its what value.
				if (isLogut) {
					UIHelper.showToast(mContext, "退出登录成功");
					SharedPrefenceOperat.setUnReadMsgnum(mContext, 0);
					SharedPrefenceOperat.setAitenum(mContext, 0);
					appContext.logutUser();
					// The tabs screen is reopened between finishing the old tabs and finishing all
					// tracked activities, and this screen closes last.
					AppManager.getAppManager().finishTabs();
					UIHelper.openTabs(mContext);
					AppManager.getAppManager().finishAllActivity();
					onFinish();
				}
			}
		};
	}

}
