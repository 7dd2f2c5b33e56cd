/*
 * Searches groups as the user types and shows the results in a paged list. Each non-empty text
 * change asks GroupService for the first page. A Handler made for that request passes the
 * PageResponse to updateView, which resets or advances pageNumber and switches load-more and the
 * no-data footer on the CustomListView. Load-more asks for the page after pageNumber. Tapping a
 * row opens the group detail, using the GroupModel stored in the row's tag.
 */
package com.la.controller.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.GroupListAdapter;
import com.la.controller.BaseActivity;
import com.la.model.GroupModel;
import com.la.service.bus.GroupService;
import com.la.service.http.PageResponse;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.CustomListView;

/**
 * 群组搜索
 */
public class GroupSearch extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "GroupSearch.class";
	
	private GroupService groupService;
	
	private GroupListAdapter groupAdapter;
	
	private LinearLayout rl_search;
	
	private EditText term ;
	
	private Button hide;
	
	private CustomListView listView;
	
	/**
	 * Holds the index of the last page shown; the first page is requested as "0", so load-more
	 * asks for pageNumber+1.
	 */
	private int pageNumber = 0;//默认页
	
	private int pageSize = 15;//默认页大小
	
	private  View footerView;//list尾部的无数据显示视图	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_search);
		// The caller receives result 10 by default; onActivityResult replaces it with 12 only when
		// a child screen returns 12.
		setResult(10);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		groupService = new GroupService(mContext);
		initView();
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		rl_search = (LinearLayout)this.findViewById(R.id.rl_search);
		term = (EditText)this.findViewById(R.id.term);
		hide = (Button)this.findViewById(R.id.hide);
		hide.setOnClickListener(this);
		
		listView = (CustomListView)findViewById(R.id.group_search_lsitview);
		groupAdapter = new GroupListAdapter(mContext, initImageLoad(true, R.drawable.avatar_group));
		listView.setAdapter(groupAdapter);
		
		//弹出小键盘
		term.requestFocus();
		term.setFocusable(true);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(term.getWindowToken(), 0);
		term.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied field sends no request, so the last results stay in the list;
				// pageNumber set here is reset to 0 by updateView once the first-page reply
				// arrives.
				if(!StringUtils.isEmpty(term.getText().toString())){
					listView.mEndRootView.setVisibility(View.GONE);
					pageNumber = 1;
					listView.setSelection(0);
					loadData(term.getText().toString());		
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		/**
		 * 设置listView加载事件接口
		 */
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LoadMore(term.getText().toString());
			}
		});		
		//1:关闭刷新功能 2：关闭加and载更多功能 ， 除了在底下加个无数据视图
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.mEndRootView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(getModel(view) !=null){
					UIHelper.openGroupDetail(mContext, getModel(view));
				}
			}
		});
		footerView = LayoutInflater.from(mContext).inflate(R.layout.no_data ,null );//没有数据
	}
	/**
	 * 加载第一页数据
	 */
	private void loadData(String keyworld){
		// Always page "0" with 15 rows; the handler is flagged as first page, so updateView treats
		// the reply as a fresh result set.
		groupService.getGroupList(keyworld, "0", pageSize+"", mContext, initHandler(true));
	}
	/**
	 * 加载更多事件
	 */
	private void LoadMore(String keyworld){
		// Example: after the first page pageNumber is 0, so this asks for page "1", and updateView
		// raises pageNumber to 1 when that reply arrives.
		groupService.getGroupList(keyworld, (pageNumber+1)+"", pageSize+"", mContext, initHandler(false));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hide:
			onFinish();
			break;
		default:
			break;
		}
	}
	/**
	 * The clicked view is either the TextView holding the tag or a row containing group_name; any
	 * exception, such as a missing view or a tag of another type, gives null and the click is
	 * ignored.
	 */
	private GroupModel getModel(View v){
		GroupModel model = null;
		try{
			if(v  instanceof  TextView){
				model = (GroupModel)v.getTag();
			}else {
				model = (GroupModel)v.findViewById(R.id.group_name).getTag();
			}
		}catch(Exception e){
		}
		return model;
	}
	/**
	 * 处理加载结果
	 * @return
	 */
	private Handler initHandler(final boolean isFrist){
		// what 0 carries the PageResponse; what -2 only ends the pending refresh or load-more;
		// other codes are ignored.
		return new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg !=null){
					if(msg.what == 0 ){
						updateView((PageResponse<GroupModel>)msg.obj ,isFrist);
					}else if (msg.what == -2) {
						if(isFrist){
							listView.onRefreshComplete();
						}else {
							listView.onLoadMoreComplete();
						}
					}
				}
			};
		};
	}
	/**
	 * 更新view
	 * @param pageResponse
	 * @param isFrist
	 */
	private void updateView(PageResponse<GroupModel> pageResponse ,boolean isFrist ){
		// The no-data footer is removed first so that it is never added twice across replies.
		listView.removeFooterView(footerView);

		if(isFrist){
			pageNumber = 0;
		}
		
		// A first page with more to come enables load-more and shows the end view.
		if(isFrist && !pageResponse.isLast){
			listView.setCanLoadMore(true);
			listView.mEndRootView.setVisibility(View.VISIBLE);
		}
		// A first page that is also the last hides the end view and shows the no-data footer
		// instead.
		if(isFrist && pageResponse.isLast){
			listView.setCanLoadMore(false);
			listView.mEndRootView.setVisibility(View.GONE);
			listView.removeFooterView(listView.mEndRootView);
			listView.addFooterView(footerView);
		}
		
		// A load-more reply advances pageNumber; on the last page it turns load-more off and shows
		// the no-more text.
		if(!isFrist){
			pageNumber = pageNumber +1 ;
			listView.onLoadMoreComplete();
			if(pageResponse.isLast){
				listView.setCanLoadMore(false);
				listView.mEndLoadTipsTextView.setText("没有更多了");
				listView.mEndRootView.setClickable(false);
				listView.addFooterView(footerView);
			}
		}
		/**更新适配器中的数据*/
		groupAdapter.setData(pageResponse.data, isFrist);
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
            // Only result code 12 is forwarded to this screen's caller; every other code keeps the
            // current result.
            switch (resultCode) {  
            case 12:
            	this.setResult(12);
                break;  
            default:  
                break;  
            }  
	}
}
