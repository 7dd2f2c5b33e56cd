/*
 * Searches for places by keyword near coordinates passed in the intent and lets the user pick one.
 * The search button sends the keyword, coordinates and a 2000 radius to the diary service. The
 * handler replaces the list with the results and shows the footer, or shows a toast if nothing is
 * found. Tapping a tagged row returns that AddrModel as "chooseAddr" with RESULT_OK.
 */
package com.la.controller.diary.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.AddrModel;
import com.la.service.bus.DiaryService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择所在地区
 */
public class ChooseAddrSearch extends BaseActivityManager{
	
	private EditText term;
	private ListView listView;
	private Button search;
	private double latitude;
	private double longitude;
	private ChooseAddrAdapter adapter;
	private View footer;
	private ImageView back;
	private DiaryService diaryService;

	private List<AddrModel> datas = new ArrayList<AddrModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_push_search_addr);
		
		diaryService = new DiaryService(mContext);
		initIntent();
		initView();
	}
	private void initIntent(){
		if(getIntent() != null){
			// Falls back to -1 when the extra is missing.
			latitude = getIntent().getDoubleExtra("latitude", -1);
			longitude = getIntent().getDoubleExtra("longitude", -1);
		}
	}
	private void initView(){
		footer = LayoutInflater.from(mContext).inflate(R.layout.dazhong_footer,null);
		back = (ImageView) findViewById(R.id.back);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword only shows a toast, and no request is sent. The term field is
				// assigned later in initView, but clicks can only come after initView ends.
				if(!StringUtils.isEmpty(term.getText().toString())){
					loadData(term.getText().toString());
				}else{
					UIHelper.showToast(mContext, "请输入关键字!");
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
		term = (EditText)findViewById(R.id.term);
		listView = (ListView)findViewById(R.id.addr_list);
		addFooter();
		// No prior choice is passed, unlike the nearby-places screen.
		adapter = new ChooseAddrAdapter(mContext,null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
        		if(v.findViewById(R.id.addr_name).getTag() != null){
        			Intent intent = new Intent();
        			intent.putExtra("chooseAddr",
        					(AddrModel)v.findViewById(R.id.addr_name).getTag());
        			setResult(Activity.RESULT_OK, intent);
        			onFinish();
    			}
    		}
        });
		
		// 打开软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void addFooter(){
		listView.addFooterView(footer);
		// The footer stays hidden until a search returns results.
		footer.setVisibility(View.GONE);
	}
	private void removeFooter(){
		footer.setVisibility(View.GONE);
	}
	
	public void loadData(String keyword){
		Map<String,String> map = new HashMap<String,String>();
		map.put("latitude", String.valueOf(latitude));
		// Reads the field again rather than the argument. The click handler passes that same text,
		// so the two match.
		map.put("keyword", term.getText().toString());
		map.put("longitude", String.valueOf(longitude));
		map.put("radius", "2000");
		map.put("offset_type", "0");
		map.put("sort", "7");
		map.put("format", "json");
		diaryService.getChooseAddr("YOUR_APP_ID", "YOUR_APP_SECRET",map,mContext,initHandler());
	}
	
	private Handler initHandler(){
		return new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					try{
					// Each search replaces the list rather than appending, so only the latest
					// results are shown.
					datas = (List<AddrModel>) msg.obj;
					adapter.setData(datas,true);
					// Zero results hides the footer and prompts for other terms. A bad or missing
					// payload falls into the catch and shows a load-failure toast.
					if (datas.size()==0) {
						UIHelper.showToast(mContext, "没找到相应地区，换个条件再试试吧！");
						removeFooter();
					}else {
						footer.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					UIHelper.showToast(mContext, "地区加载失败,请返回重试！");
				}
				}
			};
		};
	}
	
}
