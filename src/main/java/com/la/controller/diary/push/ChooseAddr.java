/*
 * Lets the user pick the place to attach to a diary post. The list starts with a "don't show
 * location" entry and the place passed in as "chooseAddr". After the first location fix it adds
 * nearby places from the diary service and an entry for the current district. The location
 * listener stores the fix and posts message 1 to the handler, which loads places and adds a search
 * button. Tapping a tagged row, or a result forwarded from request code 1, returns an AddrModel
 * under "chooseAddr" with RESULT_OK. A business id of -2 marks "don't show location" and -1 marks
 * current position.
 */
package com.la.controller.diary.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.AddrModel;
import com.la.service.bus.DiaryService;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择所在地区
 */
public class ChooseAddr extends BaseActivityManager{
	
	private ListView listView;
	private ChooseAddrAdapter adapter;
	private DiaryService diaryService;
	/**
	 * The place chosen before this screen opened; used to skip duplicate rows and to decide
	 * whether a current-position row is added.
	 */
	private AddrModel chooseAddr;
	private LocationClient mLocClient;
	private BDLocation location;
	/**
	 * When true, the next fix is used even after the first one, and the flag is then cleared.
	 */
	private boolean isRequest = false;// 是否请求
	private boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Order is the "don't show" entry, then the current-position row inserted at index 1, then the
	 * passed-in place, then fetched places.
	 */
	private List<AddrModel> datas = new ArrayList<AddrModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_push_choose_addrs);
		
		diaryService = new DiaryService(mContext);
		// initIntent must run before initData, which reads chooseAddr, and initData before
		// initView, which hands datas to the adapter.
		initIntent();
		initData();
		initView();
	}
	private void initData(){
		AddrModel noAddr = new AddrModel();
		noAddr.setBusiness_id(-2);
		noAddr.setName("不显示当前位置");
		datas.add(noAddr);
		// A passed-in "don't show" entry (id -2) is not added again, so that row appears only
		// once.
		if (chooseAddr.getBusiness_id()!=-2) {
			datas.add(chooseAddr);
		}
	}
	private void initIntent(){
		if(getIntent() != null){
			chooseAddr = (AddrModel) getIntent().getSerializableExtra("chooseAddr");
			if (chooseAddr==null) {
				chooseAddr = new AddrModel();
				chooseAddr.setBusiness_id(-2);
				chooseAddr.setName("不显示当前位置");
			}
		}
	}
	
	private void initView(){
		initActionBarView("选择所在地区");

		listView = (ListView)findViewById(R.id.addr_list);
		addFooter();
		adapter = new ChooseAddrAdapter(mContext,chooseAddr);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
    			try{
        			// Rows whose name view has no tag are ignored, and any exception while reading
        			// a row is swallowed so a tap cannot crash the screen.
        			if(v.findViewById(R.id.addr_name).getTag() != null){
            			Intent intent = new Intent();
            			intent.putExtra("chooseAddr",
            					(AddrModel)v.findViewById(R.id.addr_name).getTag());
            			setResult(Activity.RESULT_OK, intent);
            			onFinish();
        			}
    			}catch(Exception e){}
    		}
        });
		// Shows the starting entries at once, before any fix arrives.
		adapter.setData(datas, true);
		
		
		// 开启定位
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Requests a fix every 5000 ms, but only the first is used unless isRequest is set.
		option.setScanSpan(5000);
		option.disableCache(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	public void onDestroy() {
		// Stops the client so fixes stop arriving after the screen is gone.
		mLocClient.stop();
		super.onDestroy();
	}

	private void addFooter(){
		View footer = LayoutInflater.from(mContext).inflate(R.layout.dazhong_footer,null);
		listView.addFooterView(footer);
	}
	
	@Override
	public void loadData(){
		Map<String,String> map = new HashMap<String,String>();
		// Only reached from the handler after a fix has set location.
		map.put("latitude", String.valueOf(location.getLatitude()));
		map.put("longitude", String.valueOf(location.getLongitude()));
		map.put("radius", "2000");
		map.put("offset_type", "0");
		map.put("sort", "7");
		map.put("format", "json");
		// The result arrives on the handler from initHandler as message 0 carrying a List of
		// AddrModel.
		diaryService.getChooseAddr("YOUR_APP_ID", "YOUR_APP_SECRET",map,mContext,initHandler());
	}
	
	private Handler initHandler(){
		return new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					List<AddrModel> lists = (List<AddrModel>) msg.obj;
					// 移除重复的
					if(chooseAddr.getBusiness_id()!=-2){
						for (AddrModel m : lists) {
							if (m.getBusiness_id()==chooseAddr.getBusiness_id()) {
								lists.remove(m);
								break;
							}
						}
					}
					datas.addAll(lists);
					// When the passed-in place is itself the current position (-1), it already
					// sits at index 1, so no second one is added. Example: [none, place 42] plus
					// fetched [a, b] becomes [none, current, place 42, a, b].
					if(chooseAddr.getBusiness_id()!=-1){
						// 添加当前位置
						AddrModel addr = new AddrModel();
						addr.setBusiness_id(-1);
						addr.setName(location.getDistrict());
						addr.setCity(location.getCity());
						addr.setLatitude((float)location.getLatitude());
						addr.setLongitude((float)location.getLongitude());
						datas.add(1, addr);
					}
					
					adapter.setData(datas,true);
				}
			};
		};
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(Activity.RESULT_OK == resultCode){
			switch(requestCode){
			// A result for request code 1 is passed straight back to this screen's caller.
			case 1:
    			setResult(Activity.RESULT_OK, intent);
    			onFinish();
				break;
			}
		}
	}
	
	/**
	 * 定位实现
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation locations) {
			if (locations != null) {
				if (isFirstLoc || isRequest) {
					location = locations;
					// Hands off to the handler, created on the UI thread with the activity, so
					// loading and action-bar changes run there.
					handler.sendEmptyMessage(1);
					isRequest = false;
				}
				// Cleared after any non-null fix, so later five-second fixes are ignored.
				isFirstLoc = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				loadData();
				// The search button only appears once a fix exists, so the search screen always
				// gets real coordinates.
				mActionBarView.setRightImageButton(0,R.drawable.nav_search, new ActionBarView.OnRightImageButtonClickListener() {
					public void onClick(View button) {
						UIHelper.openChooseAddrSearch(mContext,location.getLatitude(),location.getLongitude());
					}
				});
			}
		};
	};
}
