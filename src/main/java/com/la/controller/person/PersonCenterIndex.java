/*
 * Serves as the personal-center landing page and refreshes the avatar, name and sex on each
 * resume, showing a 未登录 placeholder when nobody is logged in. Its rows open the profile, favourite
 * lessons, followed lecturers, downloads and settings. Profile, favourites and followed lecturers
 * send a logged-out user to the login screen instead. The service row opens a QQ chat with a
 * number picked at random from a list cached in ACache.
 */
package com.la.controller.person;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.util.ACache;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Random;

public class PersonCenterIndex extends BaseActivityManager implements View.OnClickListener {

	private UserModel loginUser;
	private TextView userName, userSex;
	/**
	 * Set in onCreate, before onResume first calls updateView to load the thumbnail.
	 */
	private DisplayImageOptions options;
	private RelativeLayout collect, downs,serviceQQs,personInfo,focus,setting;
	private ImageView userIcon;
	/**
	 * Loaded once in onCreate, and may be null when the cache holds no "serviceQQs" entry.
	 */
	private List<String> serQQs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_index);
		options = initImageLoad(true, R.drawable.avatar_user);
		initView();
		initServiceQQs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume shows a login or logout made on another screen.
		updateView();
	}

	/**
	 * @description:初始化页面
	 */
	private void initView() {
		initActionBarView("个人中心");
		personInfo=(RelativeLayout) findViewById(R.id.person_info);
		serviceQQs = (RelativeLayout) findViewById(R.id.serviceQQs);
		focus = (RelativeLayout) findViewById(R.id.focus);
		collect = (RelativeLayout) findViewById(R.id.collect);
		downs = (RelativeLayout) findViewById(R.id.down);
		setting = (RelativeLayout) findViewById(R.id.setting);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.username);
		userSex = (TextView) findViewById(R.id.user_sex);
		personInfo.setOnClickListener(this);
		collect.setOnClickListener(this);
		downs.setOnClickListener(this);
		setting.setOnClickListener(this);
		serviceQQs.setOnClickListener(this);
		focus.setOnClickListener(this);
	}
	
	private void initServiceQQs(){
		serQQs = (List<String>) ACache.get(mContext).getAsObject("serviceQQs");		
	}

	/**
	 * @description:按登录状态刷新头像和用户信息
	 */
	private void updateView() {
		if (appContext.getLoginUserInfo() == null) {
			userIcon.setImageResource(R.drawable.avatar_user);
			userName.setText("未登录");
			userSex.setVisibility(View.GONE);

		} else {
			userSex.setVisibility(View.VISIBLE);

			loginUser = appContext.getLoginUserInfo();

			// With no thumbnail but an avatar key, the icon is the built-in drawable for that key;
			// otherwise the thumbnail URL is loaded.
			if (StringUtils.isEmpty(loginUser.getAvatarThumbnail())
					&& !StringUtils.isEmpty(loginUser.getAvatar()))
				userIcon.setImageResource(appContext.getAvatars().get(
						loginUser.getAvatar()));
			else
				imageLoader.displayImage(loginUser.getAvatarThumbnail(),
						userIcon, options);
			// Tapping the avatar opens the full picture only when a full-size URL exists;
			// otherwise the icon is made unclickable.
			if (!StringUtils.isEmpty(loginUser.getAvatarUrl())) {
				userIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.openPersonPic(mContext,
								loginUser.getAvatarUrl(),
								loginUser.getAvatarThumbnail());
					}
				});
			} else {
				userIcon.setClickable(false);
			}

			userName.setText(loginUser.getUsername());
			userSex.setText(loginUser.getSex());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.person_info:
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openPersonCenter(mContext);
			} else {
				UIHelper.openLogin(mContext);
			}

			break;
		case R.id.collect:
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openLessonFacvorList(mContext);
			} else {
				UIHelper.openLogin(mContext);
			}
			break;
		case R.id.down:
			UIHelper.openDownVideoLists(mContext);
			break;

		case R.id.focus:
			if(appContext.getLoginUserInfo()!=null){
				UIHelper.openLecturerFacvorList(mContext);
			}else{
				UIHelper.openLogin(mContext);
			}
			break;
		case R.id.setting:
			UIHelper.openSetting(mContext);
			break;
		case R.id.serviceQQs:
			changeServiceQQs();
			break;
		default:
			break;
		}
	}


	private void changeServiceQQs() {
		// This default number is used when the cached list is null or empty.
		String qq = "123456789";
		if (serQQs != null && serQQs.size() > 0) {
			Random ranNum = new Random();
			// nextInt(size) returns 0 to size-1, so a list of 3 yields index 0, 1 or 2.
			int index = ranNum.nextInt(serQQs.size());
			qq = serQQs.get(index);
		}
		// The chosen number fills the uin parameter of the mqqwpa link.
		String chatUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";

		// If no installed app handles the mqqwpa scheme, a toast says so.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)));
		} catch (ActivityNotFoundException e) {
			UIHelper.showToast(mContext, "请先安装QQ");
		}
	}

}
