/*
 * Lists downloaded videos in a sticky-header list, with a selection mode for deleting them.
 * DownloadService gets this screen's handler and posts progress messages that refresh the adapter.
 * A long press shows the bottom menu and the row checkboxes; while they show, tapping a row does
 * not play it. Delete removes the selected videos through DownloadService, and cancel or leaving
 * the screen calls DownloadService.quitDel.
 */
package com.la.controller.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.la.R;
import com.la.adapter.DownListAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.DownloadVideo;
import com.la.util.DownloadService;
import com.la.util.UIHelper;
import com.la.view.sticky.StickyListHeadersListView;

/**
 * 下载视频的列表的
 */
public class DownVideoLists extends BaseActivityManager implements View.OnClickListener{
	private static final String TAG = "DownVideoLists.class";
	private StickyListHeadersListView  listView;//包装列表视图
	private DownListAdapter downListAdapter;
	private RelativeLayout bottomMenus;//底下导航条
	private Button btnDel;//删除按钮
	private Button btnCancle;//取消按钮
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		// options must be set before initView, because the adapter built there takes it.
		options = initImageLoad(true, R.drawable.lesson_00);
		initView();
		// The handler is registered only after initView, so the adapter already exists when the
		// first progress message arrives.
		DownloadService.setMyHandler(handler);
	}
	
	private  void initView(){
		initActionBarView("下载列表");
		bottomMenus = (RelativeLayout)this.findViewById(R.id.bottom_menu);
		btnDel = (Button)this.findViewById(R.id.btn_del);
		btnCancle = (Button)this.findViewById(R.id.btn_cancle);
		btnDel.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		listView = (StickyListHeadersListView)findViewById(R.id.downloads);
		/**
		 * 列表监听并播放数据
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadVideo current = getModel(view);
				// isShow is true while the checkboxes are showing; a tap then does not open the
				// video.
				if(!downListAdapter.isShow){
					UIHelper.openLessonVideo(mContext,current);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows it; the menu is
				// shown only if it is hidden.
				if(bottomMenus.getVisibility() == View.GONE){
					showBottomMenus();
				}
				return true;
			}
		});
		downListAdapter = new DownListAdapter(mContext, options);
		listView.setAdapter(downListAdapter);
		downListAdapter.upate();
	}
	//下载进度回调
	private	Handler handler = new Handler(){
		// Any exception, such as a missing or non-Integer obj, is swallowed; codes other than 1
		// are ignored.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					int progress = (Integer) msg.obj;
					// Progress below 100 only refreshes the rows; at 100 the adapter reloads its
					// data.
					if(progress != 100){
						downListAdapter.upate();
					}else {
						downListAdapter.upateData();
					}
					break;
				}
			}catch (Exception e) {
			}
		};
	};
	/**
	 * 选择到的数据更新相应视图
	 */
	public  void changeSelect(){
		// Example: 3 selected videos give a clickable "删除(3)" button; 0 disables it and shows
		// plain "删除".
		int checked = DownloadService.getSelect();
		if(checked >0){
			btnDel.setClickable(true);
			btnDel.setFocusable(true);
			btnDel.setText("删除(" + checked +")");
		}else {
			btnDel.setClickable(false);
			btnDel.setFocusable(false);
			btnDel.setText("删除");
		}
	}
	/**
	 * 删除选中的视频，并删除对应的列表数据的选中按钮
	 */
	public void delSelect(){
		// Deletes first, then hides the menu and checkboxes; the second argument is true here and
		// false on cancel.
		DownloadService.delVideos();
		bottomMenus.setVisibility(View.GONE);
		downListAdapter.showorhidCheck(false,true);
	}
	public  void showBottomMenus(){
		bottomMenus.setVisibility(View.VISIBLE);
		downListAdapter.showorhidCheck(true,false);
	}
	
	public void hideBottomMenus(){
		bottomMenus.setVisibility(View.GONE);
		// DownloadService.quitDel is also called in onDestroy, so leaving the screen ends
		// selection the same way as cancel.
		DownloadService.quitDel();
		downListAdapter.showorhidCheck(false,false);
	}
	private DownloadVideo getModel(View v){
		// The DownloadVideo is read from the tag of the row's down_title view.
		return (DownloadVideo)v.findViewById(R.id.down_title).getTag();
	}
	@Override
	public void onDestroy() {
		DownloadService.quitDel();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			delSelect();
			break;
		case R.id.btn_cancle:
			hideBottomMenus();
			break;
		default:
			break;
		}
	}
}
