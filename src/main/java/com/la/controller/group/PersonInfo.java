/*
 * Shows one user's profile, chosen by the "userId" intent extra. Without an intent or with an
 * empty id the screen is finished before any view setup. Otherwise views are looked up and
 * UserService is asked for the user; its Handler reply with what 0 fills the fields through
 * updateView. The avatar is a bundled drawable when only an avatar key is set, and is otherwise
 * loaded from the thumbnail URL.
 */
package com.la.controller.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 用户信息查看
 */
public class PersonInfo extends BaseActivityManager {

	private static final String TAG = "PersonInfo.class";
	
	private UserService userService;
	
	private String userId ;
	
	private TextView user_name;
	private TextView user_addr;
	private TextView user_sex;
	private TextView user_position;
	private TextView user_info;
	private TextView user_heart;
	private ImageView user_icon;
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		userService = new UserService(mContext);
		initIntent();
		// initIntent may have called onFinish; this check stops view setup and the request when
		// the screen is already finishing.
		if (isFinishing())
			return;
		options = initImageLoad(true, R.drawable.avatar_user);
		initView();
		loadData();
	}
	/**
	 * 初始化数据，并判斷是否有用戶id函數
	 */
	private void initIntent(){
		if(getIntent()==null){
			onFinish();
		}else {
			userId = getIntent().getStringExtra("userId");
			if(StringUtils.isEmpty(userId)){
				onFinish();
			}
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		initActionBarView("个人中心");

		user_name = (TextView)findViewById(R.id.user_name);
		user_addr = (TextView)findViewById(R.id.user_addr);
		user_sex = (TextView)findViewById(R.id.user_sex);
		user_position = (TextView)findViewById(R.id.user_position);
		user_info = (TextView)findViewById(R.id.user_info);
		user_heart = (TextView)findViewById(R.id.user_heart);
		user_icon = (ImageView)findViewById(R.id.user_icon);
	}
	/**
	 * 跟进用户id获得用户数据
	 */
	@Override
	public void loadData() {
		// The reply arrives later on the Handler, so the fields stay empty until then.
		userService.getUserById(userId, initHandler(), mContext);
	}
	private void updateView(final UserModel userModel){
		if(userModel !=null){
			// A bundled avatar is used only when there is no thumbnail URL and there is an avatar
			// key; any other case goes to the image loader.
			if(StringUtils.isEmpty(userModel.getAvatarThumbnail()) && !StringUtils.isEmpty(userModel.getAvatar())){
				// The avatar value is a key into the app's avatar map, and the mapped value is
				// used as a drawable resource id.
				user_icon.setImageResource(appContext.getAvatars().get(userModel.getAvatar()));
			}else {
				imageLoader.displayImage(userModel.getAvatarThumbnail(), user_icon , options);
			}
			// 有大图地址时，点击头像查看大图
			if(!StringUtils.isEmpty(userModel.getAvatarUrl())){
				user_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.openPersonPic(mContext,userModel.getAvatarUrl(),userModel.getAvatarThumbnail());
					}
				});
			}
			// The user name is used both as the action bar title and in the name field.
			mActionBarView.setTitle(userModel.getUsername());
			user_name.setText(userModel.getUsername());
			user_addr.setText(userModel.getProvince() + " "+ userModel.getCity() + " " +userModel.getDistrict());
			user_sex.setText(userModel.getSex());
			user_heart.setText(userModel.getHobby());
			user_position.setText(userModel.getProfession());
			// An empty introduction is replaced by a fixed placeholder text after the same label.
			if(!StringUtils.isEmpty(userModel.getIntroduction())){
				user_info.setText("简介：" +userModel.getIntroduction());
			}else {
				user_info.setText("简介：这家伙很懒，什么都没留下");
			}
		}
	}
	private Handler initHandler(){
		return new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only what 0 is handled; any other reply leaves the profile fields empty.
				if(msg.what == 0 ){
					updateView((UserModel)msg.obj);
				}
			};
		};
	}
}
