/*
 * Provides a form for editing profile fields, filled from the user held in AppContext, and closes
 * at once if nobody is logged in. The action bar's save button sends QQ, ww, sex, birthday,
 * introduction, profession and hobby through saveInfo. On what == 0 the handler copies the current
 * field values into the same UserModel, registers it again with AppContext, and closes. Tapping
 * the birthday field opens a date picker that writes the chosen date back into the field.
 */
package com.la.controller.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.DateTimePickDialogUtil;
import com.la.util.DateUtil;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

import java.util.Date;

public class PersonUpdateInfo extends BaseActivityManager implements View.OnClickListener{
	private static final String TAG = "PersonCenterFragment.class";

	private EditText qq,ww,position,heart,brothdy,info;
	private TextView userName;
	private RadioButton sex_boy ,sex_gril;
	
	private UserCenterService userService;
	
	private UserModel loginUser;
	private AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_update_info);
		appContext = (AppContext)getApplication();
		userService = new UserCenterService(mContext);
		initView();
		// Must follow initView, because updateView writes into the widgets that initView looks up.
		checkLogin();
	}
	
	/**
	 * @description:查询是否已经登录,未登录则返回上一页
	 */
	private void checkLogin(){
		
		if(appContext.getLoginUserInfo()==null){
			onFinish();
		}else{
			loginUser = appContext.getLoginUserInfo();
			updateView();
		}
	}
	private void initView() {
		initActionBarView("个人中心");
		// The save listener reads the fields when it is clicked, so it can be registered before
		// the fields are looked up.
		mActionBarView.setRightButton("保存", new ActionBarView.OnRightButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				userService.saveInfo(qq.getText().toString(),ww.getText().toString(),
						sex_boy.isChecked()?"男":"女", brothdy.getText().toString(), info.getText().toString(), position.getText().toString(),
						heart.getText().toString(), initHandler(),mContext);
			}
		});
		brothdy = (EditText) findViewById(R.id.brothdy);
		qq = (EditText) findViewById(R.id.user_qq);
		ww = (EditText) findViewById(R.id.user_ww);
		position = (EditText) findViewById(R.id.user_position);
		heart = (EditText) findViewById(R.id.user_heart);
		info = (EditText) findViewById(R.id.user_info);
		userName = (TextView) findViewById(R.id.user_name);
		sex_boy = (RadioButton) findViewById(R.id.sex_boy);
		sex_gril = (RadioButton) findViewById(R.id.sex_gril);
		brothdy.setOnClickListener(this);
	}
	/**
	 * @description:用登录用户的资料填充表单
	 */
	private void updateView() {
		
		
		userName.setText(loginUser.getUsername());
		// Any value other than 女, including null or empty, selects the boy button, so one button
		// is always checked.
		if(("女").equals(loginUser.getSex()))
			sex_gril.setChecked(true);
		else
			sex_boy.setChecked(true);
		
		qq.setText(loginUser.getQq());
		position.setText(loginUser.getProfession());
		heart.setText(loginUser.getHobby());
		info.setText(loginUser.getIntroduction());
		ww.setText(loginUser.getWw());
		brothdy.setText(loginUser.getBirthday());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brothdy:
			showSelectDateDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * @description:选择出生日期
	 */
	private void showSelectDateDialog(){
		// An empty birthday starts the picker at today's date, formatted by dateToString2;
		// otherwise it starts at the field's text.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(mContext,StringUtils.isEmpty(brothdy.getText().toString())?DateUtil.dateToString2(new Date()):brothdy.getText().toString());  
		// The picker writes the chosen date straight into the birthday field.
		dateTimePicKDialog.dateTimePicKDialog(brothdy); 
	}
	private Handler initHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Any other what value does nothing, and the form stays open for another try.
				if(msg.what==0){
					UIHelper.showToast(mContext, "资料修改成功");
					// The cached user is updated from the form's current text, not from a server
					// reply.
					loginUser.setQq(qq.getText().toString());
					loginUser.setWw(ww.getText().toString());
					loginUser.setBirthday(brothdy.getText().toString());
					loginUser.setSex(sex_boy.isChecked()?"男":"女");
					loginUser.setProfession(position.getText().toString());
					loginUser.setIntroduction(info.getText().toString());
					loginUser.setHobby(heart.getText().toString());
					// Registering the edited model again makes later screens, such as PersonCenter
					// on resume, show the new values.
					appContext.initLoginInfo(loginUser);
					onFinish();
				}
			}
		};
	}
}
