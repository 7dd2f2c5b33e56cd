/*
 * Shows the signed-in user's diaries in a pull-to-refresh list whose adapter merges two lists:
 * netDiarys, pages fetched through DiaryService, and localDiarys, read from DataUtils. Every
 * service call gets a new Handler from initHandler, whose isFrist flag decides whether a page
 * replaces or extends netDiarys and which refresh gesture is ended. New or changed diaries arrive
 * by three routes: an activity result, the PUSH_DIARY_STATE broadcast and the add-diary callback.
 * Each route either prepends to the adapter data or rebuilds it. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.la.controller.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.DiaryMyListAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.DiaryModel;
import com.la.service.bus.DiaryService;
import com.la.service.http.PageResponse;
import com.la.util.ClipHelper;
import com.la.util.DataUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.la.view.refreshview.PullToRefreshBase;
import com.la.view.refreshview.PullToRefreshListView;
import com.la.view.refreshview.WeLoadingLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的日志
 */
public class MyPushDiaryList extends BaseActivityManager implements View.OnClickListener {
	
	private static final String TAG = "MyPushDiaryList.class";
	private ImageView aouther_icon;
	private PopupWindow prop;
	private PullToRefreshListView listView;
	private View mHeadView;
	private WeLoadingLayout rotateLayout;
    private DiaryMyListAdapter diaryMyListAdapter;
	private ListView mylistview;
	private DiaryService diaryService;
	/**
	 * Index of the last page merged into netDiarys: it is reset to 0 on refresh and raised by one
	 * per load-more, so the next load-more asks for pageNumber + 1.
	 */
	private int pageNumber =0;
	private int pageSize =10;
	private int checkPosition;
	private DiaryModel checkdiaryModel; 
	private PushBroadcastReceiver pushBroadcastReceiver; 
	/**
	 * Both lists are passed together to the adapter's setData; on reload the fields are given new
	 * lists, so each setData call is made with the current references.
	 */
	private List<DiaryModel> localDiarys = new ArrayList<DiaryModel>();//本地数据
	private List<DiaryModel> netDiarys = new ArrayList<DiaryModel>(); //网络数据
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_copy: //复制内容
				ClipHelper.copytextToClip(mContext, checkdiaryModel.getContent());
				prop.dismiss();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_my_list);
		diaryService = new DiaryService(mContext);
		options = initImageLoad(false,R.drawable.diary_default_img);
		rightOptions = initImageLoad(false,R.drawable.avatar_user);
		initView();
		// Registered after initView, so the adapter the receiver writes to already exists when a
		// broadcast arrives.
		registerPushReciver();
	}
	
	private void initView() {
		initActionBarView("我的日志");
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.headlayout, null);
		aouther_icon = (ImageView) mHeadView.findViewById(R.id.aouther_icon);
		imageLoader.displayImage(appContext.getLoginUserInfo().getAvatarThumbnail(), aouther_icon,rightOptions);
		rotateLayout= (WeLoadingLayout) findViewById(R.id.rotateLayout);
		mActionBarView.setRightImageButton(0, R.drawable.nav_add, new ActionBarView.OnRightImageButtonClickListener() {
			public void onClick(View button) {
				UIHelper.openDiaryPush(mContext);
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.diary_my_list);
		listView.setImageView(rotateLayout);
		// Further pages come only from scroll-to-end loading; pull-up loading is switched off.
		listView.setPullLoadEnabled(false);
	    listView.setScrollLoadEnabled(true);
	    diaryMyListAdapter = new DiaryMyListAdapter(mContext,options);
		mylistview = listView.getRefreshableView();
		// The header shows the user's avatar and sits above the rows, so clicks read the
		// DiaryModel from the row's tag instead of trusting the position.
		mylistview.addHeaderView(mHeadView);
		mylistview.setAdapter(diaryMyListAdapter);
		
		// The first load shows local diaries at once and then requests page 0; its handler ends
		// the pull-down state when the reply comes.
		loadData(true);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadMore();
			}
        });
	    mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {// 单击
				// A null model, when the view carries no DiaryModel tag, means the click does
				// nothing.
				if(getModel(view) !=null){
					UIHelper.openDiaryDetails(mContext, getModel(view),true);
				}
			}
		});
	    mylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	
	/**
	 * 加载数据
	 * @param isR
	 */
	public void loadData(boolean isR){
		// Only the first load re-reads local diaries before the request; a pull-down refresh keeps
		// the current local list.
		if(isR){
			localDiarys = DataUtils.getLocalDiarys(mContext,isR);
			diaryMyListAdapter.setData(netDiarys,localDiarys,true);
		}
		// Both refresh paths request page "0" with pageSize items and pass isR on to the service.
		diaryService.getMyDiaryList(true, null, "0", pageSize +"", mContext, initHandler(true), isR);
	}
	
	/**
	 * 加载更多
	 */
	private void LoadMore() {
		// Asks for the page after the last merged one; with pageNumber 2 and pageSize 10 it
		// requests page "3" of 10 items.
		diaryService.getMyDiaryList(true, null, (pageNumber +1)+"", pageSize +"", mContext, initHandler(false), false);
	}
	
	/**
	 * Messages with what 0 are successes. On success, arg1 1 carries a PageResponse page and arg1
	 * 2 carries a single added DiaryModel. isFrist true replaces netDiarys and ends the pull-down;
	 * false appends and ends the pull-up.
	 */
	private Handler initHandler(final boolean isFrist){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg == null){ 
					return;
				}
				if(msg.what ==0){
					if(msg.arg1 ==1){
						updateView((PageResponse<DiaryModel>)msg.obj,isFrist);
					}else if (msg.arg1 ==2) {
						// The added diary goes first in netDiarys, and local diaries are re-read
						// before the adapter is rebuilt so both lists are current.
						DiaryModel diary = (DiaryModel)msg.obj;
						localDiarys = DataUtils.getLocalDiarys(mContext,false);
						netDiarys.add(0, diary);
						diaryMyListAdapter.setData(netDiarys,localDiarys,true);
					}
				}else{
					// Any non-zero what is a failure; what -2 or arg1 1 ends the refresh gesture
					// matching isFrist, so the list leaves its loading state.
					if(msg.what ==-2){
						if(isFrist){
							listView.onPullDownRefreshComplete();
						}else{
							listView.onPullUpRefreshComplete();
						}
					}
					if(msg.arg1 ==1){
						if(isFrist){
							listView.onPullDownRefreshComplete();
						}else{
							listView.onPullUpRefreshComplete();
						}
					}else if(msg.arg1 ==2){
						// After a failed add the local list is re-read and the adapter rebuilt, so
						// rows reflect what is stored after the attempt.
						localDiarys = DataUtils.getLocalDiarys(mContext,false);
						diaryMyListAdapter.setData(netDiarys,localDiarys,true);
					}
				}
			}
		};
    };
    
    public void registerPushReciver(){
    	pushBroadcastReceiver = new PushBroadcastReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("PUSH_DIARY_STATE");
		// From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushBroadcastReceiver, filter);
		}
    }
    
	/**
	 * 取消广播注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerPushReciver in onCreate; without it the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(pushBroadcastReceiver);
	}
    
    /**
     * For a local diary the row is marked with state 1 and redrawn before sending. The reply goes
     * to a handler built with isFrist false, so any refresh it ends is the pull-up.
     */
    public void addDiary(DiaryModel diary,boolean isFromLocal){
    	if(isFromLocal){
    		diary.setState(1);
    		diaryMyListAdapter.notifyDataSetChanged();
    	}
		diaryService.addDiary(diary,isFromLocal,initHandler(false), mContext);
	}
    
	/**
	 * 更新界面 
	 * @param response
	 * @param isFrist
	 */
	private void updateView(PageResponse<DiaryModel> response,boolean isFrist) {
		if(isFrist){
			// A refresh replaces the list with the server page, or with an empty list when the
			// page has none. Load-more appends only non-empty pages.
			this.netDiarys = response.data != null ? response.data : new ArrayList<DiaryModel>();
		}else{
			if(response.data !=null && response.data.size() > 0){
				this.netDiarys.addAll(response.data);
			}
		}
		diaryMyListAdapter.setData(netDiarys,localDiarys,isFrist);
		if(isFrist){
			pageNumber =0;
			listView.onPullDownRefreshComplete();
		}
		if(!isFrist){
			// A load-more counts as a page even when it came back empty.
			pageNumber ++;
			listView.onPullUpRefreshComplete(); 
		}
		// More pages exist while the pages seen so far hold fewer items than total, at a fixed 10
		// per page. Server pageNumber 1 and total 25 give 20 < 25, so true; pageNumber 2 gives 30
		// < 25, so false.
		if((response.pageNumber + 1)* 10 < response.total){
			Log.i("xxxx","zzz");
			listView.setHasMoreData(true); 
		}else{
			Log.i("xxxx","zzzdd");
			listView.setHasMoreData(false); 
		}
	}
	
	
	/**
	 * Rows keep their DiaryModel in a tag: a TextView carries it directly, and other views carry
	 * it on their content child. Any exception, such as a missing child or a tag of another type,
	 * is printed and null is returned.
	 */
	private DiaryModel getModel(View view){
		DiaryModel model = null;
		try {
			if(view instanceof TextView){
				model = (DiaryModel)view.getTag();
			}else{
				model = (DiaryModel)(view.findViewById(R.id.content).getTag());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cases are chosen by resultCode, not requestCode.
		switch (resultCode) {
		case 101: //最新推送的日志
			// A newly written diary is stamped with the current time, stored as a sent diary and
			// shown, then sent through addDiary as a non-local diary.
			DiaryModel diaryModel =(DiaryModel)data.getSerializableExtra("pushDiary");
			diaryModel.setCreatedTime(new Date());
			DataUtils.addSendDiary(diaryModel,mContext);
			diaryMyListAdapter.setData(netDiarys,localDiarys,true);
			addDiary(diaryModel,false);
			break;
		case 18: //最新添加的日志
			DiaryModel pushdiary = (DiaryModel)data.getSerializableExtra("diary");
			if(pushdiary != null){
				pushdiary.setCreatedTime(new Date());
				// This path inserts straight into the adapter's own list, creating it if null,
				// without touching netDiarys.
				if(diaryMyListAdapter.datas  ==null){
					diaryMyListAdapter.datas =new ArrayList<DiaryModel>();
				}
				diaryMyListAdapter.datas.add(0, pushdiary);
				diaryMyListAdapter.notifyDataSetChanged();
			}
			break;
		case 31:
			diaryMyListAdapter.setData(netDiarys,localDiarys,true);
			break;
		case 19: //最新删除的日志
		if(data !=null){
			DiaryModel deldiary = (DiaryModel)data.getSerializableExtra("diary");
			if(deldiary != null){
				// Rows are matched by id. The first match is removed from netDiarys and the
				// adapter list, and the loop stops there, so iteration never continues past a
				// removed element.
				for(int i =0;i  <diaryMyListAdapter.datas.size();i++){
					DiaryModel listed =diaryMyListAdapter.datas.get(i);
					if(deldiary.getId().equals(listed.getId())){
						if(netDiarys !=null){
							netDiarys.remove(listed);
						}
						diaryMyListAdapter.datas.remove(listed);
						break;
					}
				}
				diaryMyListAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	private class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("PUSH_DIARY_STATE".equals(action)){
				// A broadcast diary is put first; local diaries are re-read and the adapter
				// rebuilt even when the intent carries no diary.
				DiaryModel diary = (DiaryModel)intent.getSerializableExtra("diary");
				if(diary !=null){
					// A null list is rebuilt before adding.
					if(netDiarys ==null){
						netDiarys =  new ArrayList<DiaryModel>();
					}
					netDiarys.add(0,diary);
				}
				localDiarys = DataUtils.getLocalDiarys(mContext,false);
				diaryMyListAdapter.setData(netDiarys,localDiarys,true);
			}
		}
	}
}
