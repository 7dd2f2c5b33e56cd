/*
 * Shows one group passed in the "groupModel" extra and lets the user join or leave it. The visible
 * button follows the group's reviewStatus and privacy strings: empty status means not a member,
 * "0" means pending review and "1" means member. Join and quit go through GroupService, and the
 * returned Handler updates the model, redraws the screen and sets result code 12 so the caller can
 * reload; otherwise the result stays 10.
 */
package com.la.controller.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.GroupModel;
import com.la.service.bus.GroupService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 群组详情
 */
public class GroupDetails extends BaseActivityManager implements View.OnClickListener {
	
	private Button btnQuit;
	private  TextView groupName;
	private  TextView groupPersons;
	private  TextView groupNumber;
	private  TextView groupLocation;
	private  TextView groupSummary;
	private  Button btnJoin;
	private Button btnNo;
	private ImageView groupIcon;
	private DisplayImageOptions options; 
	private GroupModel groupModel;
	private GroupService groupService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);
		groupService = new GroupService(mContext);
		// Result returned when the screen closes without a join or quit.
		setResult(10);
		options = initImageLoad(true,R.drawable.avatar_group);
		initIntent();
		initView();
		updateView();
	}
	
	public void initIntent() {
		if(this.getIntent() !=null){
			groupModel =(GroupModel)getIntent().getSerializableExtra("groupModel");
		}
	}
	
	private void initView() {
		// Without a model the screen finishes at once and the views are never looked up, so
		// updateView also returns early on null.
		if(groupModel ==null){
			UIHelper.showToast(mContext,"未知错误，请下拉刷新列表重试");
			onFinish();
			return;
		}
		initActionBarView(groupModel.getName());
		groupName = (TextView) findViewById(R.id.group_name);
		groupPersons = (TextView) findViewById(R.id.group_persons);
		groupNumber = (TextView) findViewById(R.id.group_number);
		groupLocation = (TextView) findViewById(R.id.group_location);
		groupSummary = (TextView) findViewById(R.id.group_summary);
		groupIcon = (ImageView) findViewById(R.id.group_icon);
		btnQuit = (Button) findViewById(R.id.btn_quit);
		btnJoin = (Button) findViewById(R.id.btn_join);
		btnNo = (Button) findViewById(R.id.btn_no);
		btnQuit.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
	}
	
	/**
	 * 更新view
	 */
	private void updateView() {
		if(groupModel ==null){
			return;
		}
		updateGroupState();
		// A group with no thumbnail but an avatar key shows a built-in drawable found by that key
		// in appContext.getAvatars(). Otherwise the thumbnail is loaded, and tapping it opens the
		// full picture only when an avatar URL exists.
		if(StringUtils.isEmpty(groupModel.getAvatarThumbnail()) && !StringUtils.isEmpty(groupModel.getAvatar())){
			groupIcon.setImageResource(appContext.getAvatars().get(groupModel.getAvatar()));
		}else{
			imageLoader.displayImage(groupModel.getAvatarThumbnail(), groupIcon,options);
			if(!StringUtils.isEmpty(groupModel.getAvatarUrl())){
				groupIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.openPersonPic(mContext,groupModel.getAvatarUrl(),groupModel.getAvatarThumbnail());
					}
				});
			}else{
				groupIcon.setClickable(false);
			}
		}
		groupName.setText(groupModel.getName());
		groupLocation.setText(groupModel.getArea());
		groupNumber.setText(groupModel.getNumber());
		groupSummary.setText("简介:  "+groupModel.getIntroduction());
		// Shows members against capacity; 8 members of 50 reads "8/50".
		groupPersons.setText(groupModel.getUserCount() +"/"+groupModel.getUserCountMax());
	}

	/**
	 * 更新状态
	 */
	public void updateGroupState() { 
		// A status other than empty, "0" or "1" changes no button, so the layout's own visibility
		// stays.
		if(StringUtils.isEmpty(groupModel.getReviewStatus())){ //非用户
			// Privacy "2" blocks joining; any other privacy value shows the join button.
			if("2".equals(groupModel.getPrivacy())){ // 禁止任何人加入群组
				btnJoin.setVisibility(View.GONE);
				btnNo.setVisibility(View.VISIBLE);
				btnNo.setText("该群禁止任何人加入");//该群禁止任何人加入
			}else{ //允许任何人加入群组、需要审核才能加入群组
				btnJoin.setVisibility(View.VISIBLE);
				btnNo.setVisibility(View.GONE);
			}
			btnQuit.setVisibility(View.GONE);
		}else if ("0".equals(groupModel.getReviewStatus())) { //等待审核
			btnJoin.setVisibility(View.GONE);
			btnNo.setVisibility(View.VISIBLE);
			btnNo.setText("审核中");
			btnQuit.setVisibility(View.GONE);
		}else if("1".equals(groupModel.getReviewStatus())){ //用户
			btnJoin.setVisibility(View.GONE);
			btnNo.setVisibility(View.GONE);
			btnQuit.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_quit:
			groupService.quitGroup(mContext, initHandler(),groupModel.getId());
			break;
		case R.id.btn_join:
			groupService.joinGroup(mContext, initHandler(),groupModel.getId());
			break;
		}
	}
	
	private Handler initHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 0 is handled, so failures change nothing on screen; arg1 1 answers a
				// quit and arg1 2 a join.
				if(msg.what ==0 ){
					if(msg.arg1 ==1){
						UIHelper.showToast(mContext,"退出群成功");
						setResult(12);
						onFinish();
					}else if(msg.arg1 ==2){ //加入群
						// The join result is applied only while the model still shows no
						// membership. Privacy "0" joins at once (status "1") and privacy "1"
						// becomes pending (status "0"). Any other value leaves the status
						// unchanged but still sets result 12.
						if(StringUtils.isEmpty(groupModel.getReviewStatus())){
							if("0".equals(groupModel.getPrivacy())){ //直接通过
								UIHelper.showToast(mContext,"加入群成功");
								groupModel.setReviewStatus("1");
								updateView();
							}else if("1".equals(groupModel.getPrivacy())){ //需要审核
								UIHelper.showToast(mContext,"申请已提交");
								groupModel.setReviewStatus("0");
								updateView();
							}
							setResult(12);
						}
					}
				}
			}
		};
    };
}
