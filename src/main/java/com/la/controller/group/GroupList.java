/*
 * Shows the user's groups in one sticky-header list with three sections: own groups, groups under
 * review and recommended groups, all fetched as one IndexGroup through GroupService. Result code
 * 12 and the ACTION_GROUP_UPDATE and ACTION_LOGUT_LOGIN broadcasts reload through initData, which
 * skips loading when no user is logged in; the retry button and pull-down call loadData directly.
 * Each load gets its own Handler, whose isFrist flag says whether a pull gesture must be ended.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.la.controller.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.GroupAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.GroupModel;
import com.la.model.IndexGroup;
import com.la.service.bus.GroupService;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.la.view.PullToRefreshLayout;
import com.la.view.sticky.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends BaseActivityManager implements PullToRefreshLayout.OnRefreshListener {
	
	private static final String TAG = "GroupFragment.class";
	private StickyListHeadersListView listView;
	private GroupAdapter groupAdapter;
	private GroupService groupService;
	private DisplayImageOptions options; 
	private GroupReceiver groupReceiver;
	private PullToRefreshLayout refreshLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_group);
		options = initImageLoad(true,R.drawable.avatar_group);
		groupService = new GroupService(mContext);
		registerMessageReceiver();
		initView();
		initData();
	} 
	
	private void initView() {
		initActionBarView("群组");
		mActionBarView.setRightImageButton(0, R.drawable.nav_search, new ActionBarView.OnRightImageButtonClickListener() {
			public void onClick(View button) {
				UIHelper.openGroupSearch(mContext,12);
			}
		});
		
		initNetView();
		// The retry view comes from initNetView; it reloads as a first load, with no gesture to
		// end.
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.group_refreshable_view);
		refreshLayout.setOnRefreshListener(this);
		
		listView = (StickyListHeadersListView) findViewById(R.id.group_list);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {// 单击
				GroupModel group = getGroupModel(v);
				// A group whose reviewStatus is "1" opens its diary index; any other group opens
				// the detail screen.
				if("1".equals(group.getReviewStatus())){
					UIHelper.openDiaryIndex(mContext,group);
				}else{
					UIHelper.openGroupDetail(mContext,group);
				}
			}
		});
	    groupAdapter = new GroupAdapter(mContext,options);
		listView.setAdapter(groupAdapter);
	}
	
	/**
	 * 加载数据
	 * @param isFrist
	 */
	private void loadData(boolean isFrist){
		// While the adapter has no data the list is hidden and the loading view shown; later
		// reloads keep the current list visible.
		if(groupAdapter.datas ==null){
			refreshLayout.setVisibility(View.GONE);
			loading();
		}
		groupService.getGroupIndex(mContext, initHandler(isFrist));
	}

	private void initData() {
		// With no logged-in user the list stays hidden and nothing is requested.
		if(appContext.getLoginUserInfo() ==null){
			refreshLayout.setVisibility(View.GONE);
		}else{
			loadData(true);
		}
	}
	
	public void registerMessageReceiver() {
	     groupReceiver = new GroupReceiver();
		 IntentFilter filter = new IntentFilter(); 
		 // The priority only affects ordered broadcasts.
		 filter.setPriority(1000);
		 filter.addAction("ACTION_GROUP_UPDATE");
		 filter.addAction("ACTION_LOGUT_LOGIN");
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			 registerReceiver(groupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		 } else {
			 registerReceiver(groupReceiver, filter);
		 }
	}
	
	/**
	 * isFrist is true for initial and retry loads, which have no pull gesture to end. A pull
	 * refresh must call refreshFinish, with SUCCEED or FAIL.
	 */
	private Handler initHandler(final boolean isFrist){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what ==0){
					refreshLayout.setVisibility(View.VISIBLE);
					loadingFailOrSuccess(true,true);
					updateView((IndexGroup)msg.obj);
					if(!isFrist){
						refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}else{
					// On failure, loadingFailOrSuccess is told whether the adapter already holds
					// data.
					loadingFailOrSuccess(groupAdapter.datas !=null,false);
					if(!isFrist){
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				}
			}
		};
    };
    
	/**
	 * 取消广播注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(groupReceiver);
	}
	
    /**
     * 更新界面
     * @param indexGroup
     */
	private void updateView(IndexGroup indexGroup) {
		// Flattens the three lists in a fixed order and tags each group with a section id (1, 2,
		// 3) and a title; a null list is skipped.
		List<GroupModel> groupModels = new ArrayList<GroupModel>();
		if(indexGroup.userGroups !=null){
			for(GroupModel gm : indexGroup.userGroups){
				gm.headId =1;
				gm.headName ="我的群";
				groupModels.add(gm);
			}
		}
		if(indexGroup.unreviewedGroups !=null){
			for(GroupModel gm : indexGroup.unreviewedGroups){
				gm.headId =2;
				gm.headName ="审核中";
				groupModels.add(gm);
			}
		}
		if(indexGroup.recommendedGroups !=null){
			for(GroupModel gm : indexGroup.recommendedGroups){
				gm.headId =3;
				gm.headName ="群推荐";
				groupModels.add(gm); 
			}
		}
		groupAdapter.setData(groupModels);
	}
	
	private GroupModel getGroupModel(View v) {
		// Reads the GroupModel from a TextView's own tag or, for other rows, from the tag on their
		// group_name child.
		return v instanceof TextView?(GroupModel)v.getTag():(GroupModel)v.findViewById(R.id.group_name).getTag();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 12 is the one GroupDetails sets after a join or quit, so the index is
		// reloaded.
		switch (resultCode){
		case 12:
			initData();
			break;
		 default:
		  break;
		}
	}


	public class GroupReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions reload through initData; after a logout it finds no user and hides the
			// list.
			if("ACTION_GROUP_UPDATE".equals(intent.getAction())){
				initData();
			}else if("ACTION_LOGUT_LOGIN".equals(intent.getAction())){
				initData();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull starts a load with isFrist false, so the handler ends the gesture with SUCCEED or
		// FAIL.
		loadData(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
}
