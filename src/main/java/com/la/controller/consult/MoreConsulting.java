/*
 * Shows a paged list of articles for one category, chosen from a drop-down popup, with
 * pull-to-refresh and load-more. onCreate builds the views and then loads page 0. A refresh
 * reloads page 0, and load-more asks for pageNumber+1. Each request gets a fresh handler from
 * initHandler, and a successful reply goes into updateView. The fields category, pageNumber and
 * popupwindow are shared by these paths: recover changes category and reloads, and each handler
 * compares the category captured at request time with the current one.
 */
package com.la.controller.consult;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.ConsultingAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.ArticleVo;
import com.la.service.bus.ArticleListService;
import com.la.service.http.PageResponse;
import com.la.util.UIHelper;
import com.la.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**更多资讯(包括动态、活动、电商资讯)
 * 
 * 
 */
public class MoreConsulting extends  BaseActivityManager implements  View.OnClickListener{

	private CustomListView mListView;
	private ImageView more_back;
	private ConsultingAdapter moreAdapter;
	private TextView mTitle;
	private ImageView mImageView;
	private View footerView;
	private ArticleListService articleListService;
	private PopupWindow popupwindow;
	private ProgressBar more_pro;
	/**
	 * pageSize is sent as a string with every request. pageNumber holds the last page appended; it
	 * is reset to 0 by a reload reply and raised by one after each successful load-more.
	 */
	private int pageSize=10;
	private int  pageNumber=0;
	private Button dynamic,consulting,activity,all;
	/**
	 * category starts equal to categorys[0], so choosing index 0 before any other choice only
	 * closes the popup and does not reload.
	 */
	private String category="";
	/**
	 * titles and categorys are parallel arrays: index i pairs the label shown in mTitle with the
	 * category sent to the service, and onClick picks the index.
	 */
	private String titles[]=new String[]{"全部资讯","电商资讯","学院动态","学员活动"};
	private String categorys[]=new String[]{"","eBusinessNews","laNews","laActivities"};
	private List<ArticleVo> mArticleVo = new ArrayList<ArticleVo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_consult_list);
		articleListService= new ArticleListService(this);
		options=initImageLoad(false,R.drawable.diary_default_img);
		initViews();
		// Passing true shows the progress bar while the first page loads.
		loadData(true);
	}

	private void initViews() {
		more_back=(ImageView)findViewById(R.id.more_consult_list_back);
		more_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.more_consult_list_back){
					onFinish();
				}
			}
		});
		mTitle=(TextView)findViewById(R.id.more_consult_list_item_title);
		mImageView=(ImageView)findViewById(R.id.more_consult_list_imageview);
		mListView=(CustomListView)findViewById(R.id.more_consult_list_lv);
		moreAdapter=new ConsultingAdapter(this,null);
		mListView.setAdapter(moreAdapter);
		more_pro=(ProgressBar)findViewById(R.id.more_consult_list_pro);
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The end footer is hidden during a refresh, and updateView decides its state
				// again when the reply arrives.
				mListView.mEndRootView.setVisibility(View.GONE);
				loadData(false);
			}
		});
		mListView.setCanRefresh(true);
		// Load-more stays off until a first-page reply reports isLast as false.
		mListView.setCanLoadMore(false);
		mListView.mEndRootView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// getModel returns null when the row has no usable tag, and then the click does
				// nothing.
				if(getModel(view)!=null){
					UIHelper.openConsultDetail(mContext,getModel(view),true);}
			}
		});
		footerView= LayoutInflater.from(this).inflate(R.layout.no_data, null);
		footerView.setClickable(false);
		footerView.setFocusable(false);
		// mTitle now points to the category label, which is the view recover later writes the
		// title to.
		mTitle=(TextView)findViewById(R.id.more_consult_list_text);
		mTitle.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				switch (v.getId()) {
					case R.id.more_consult_list_text:
						// Tapping the label while the popup is open closes it and restores the
						// window alpha and the down arrow.
						if (popupwindow!=null && popupwindow.isShowing()) {
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
							mImageView.setImageResource(R.drawable.nav_menu_down);
							popupwindow.dismiss();
							break;
						}
						DisplayMetrics metric = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metric);
						int screenWidth = metric.widthPixels;
						// A new popup is built on each opening, so its listeners are bound to
						// freshly inflated views.
						initmPopupWindowView();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;
						mImageView.setImageResource(R.drawable.nav_menu_up);
						// The window is dimmed to half alpha while the popup shows; each dismissal
						// path sets alpha back to 1.
						lp.alpha = 0.5F;
						getWindow().setAttributes(lp);
						popupwindow
								.showAsDropDown(v, -width / 10, 0);
						break;
				}
			}
		});
	}

	protected void loadData(boolean isShowPro) {
		if(isShowPro){
			more_pro.setVisibility(View.VISIBLE);
		}else{
			more_pro.setVisibility(View.GONE);
		}
		// A reload always requests page "0", whatever pageNumber holds.
		articleListService.getMoreConsult(category, "0", pageSize+"", this, initHandler(true));
	}

	private void LoadMore() {
		// After a reload, pageNumber is 0, so this requests "1"; success raises pageNumber to 1
		// and the next request asks for "2". A failed reply leaves pageNumber unchanged, so a
		// retry asks for the same page.
		articleListService.getMoreConsult(category, (pageNumber+1)+"", pageSize+"", this, initHandler(false));
	}

	/**
	 * Each request gets its own handler, so isFrist tells whether the reply belongs to a reload
	 * (page 0) or a load-more. A reply for a category that is no longer shown is dropped.
	 */
	private Handler initHandler(final boolean isFrist) {
		// If the user switches category before the reply arrives, the equality check below fails
		// and the reply is dropped.
		final String requested=category;
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg!=null&&requested.equals(category)){
					// A what value of 0 carries a PageResponse in obj. Any other value only ends
					// the refresh or load-more animation.
					if(msg.what==0){
						if(isFrist){
							more_pro.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						updateView((PageResponse<ArticleVo>)msg.obj,isFrist);
					}else{
						if(isFrist){
							more_pro.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mListView.onRefreshComplete();
						}else{
							mListView.onLoadMoreComplete();
						}
					}
				}
			}
		};
		return handler;	}
	//恢复窗口并切换分类
	private void recover(int index){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		mImageView.setImageResource(R.drawable.nav_menu_down);
		popupwindow.dismiss();
		// Choosing the category already shown only closes the popup.
		if(!categorys[index].equals(category)){
			category=categorys[index];
			mTitle.setText(titles[index]);
			loadData(true);
		}
	}
	private void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches and focus let the popup be dismissed, and onDismiss then restores the
		// alpha and the arrow.
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mImageView.setImageResource(R.drawable.nav_menu_down);
			}
		});
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mImageView.setImageResource(R.drawable.nav_menu_down);
					popupwindow.dismiss();
					// With popupwindow set to null, the next tap on the label builds a new popup
					// instead of trying to close this one.
					popupwindow = null;
				}
				return false;
			}
		});
		// All four items are routed to the activity's onClick.
		customView.findViewById(R.id.popview_item_dynamic).setOnClickListener(this);
		customView.findViewById(R.id.popview_item_consulting).setOnClickListener(this);
		customView.findViewById(R.id.popview_item_activity).setOnClickListener(this);
		customView.findViewById(R.id.popview_item_all).setOnClickListener(this);

	}

	private void updateView(PageResponse<ArticleVo> response,boolean isFrist) {
		// The no-data footer is removed first so it is never added twice, since the branches below
		// may add it again.
		mListView.removeFooterView(footerView);
		if(isFrist){
			pageNumber=0;
			mListView.onRefreshComplete();
		}
		if(isFrist&&!response.isLast){
			mListView.setCanLoadMore(true);
			mListView.mEndRootView.setVisibility(View.VISIBLE);
		}
		if(isFrist&&response.isLast){
			mListView.setCanLoadMore(false);
			mListView.mEndRootView.setVisibility(View.GONE);
			// When the first page is also the last, the list's own end footer is replaced by the
			// no-data footer.
			mListView.removeFooterView(mListView.mEndRootView);
			mListView.addFooterView(footerView);
		}

		if(!isFrist){
			// pageNumber advances only when a load-more succeeds.
			pageNumber++;
			mListView.onLoadMoreComplete();
			if (response.isLast) {
				mListView.setCanLoadMore(false);
				mListView.mEndLoadTipsTextView.setText("没有更多了");
				mListView.mEndRootView.setClickable(false);
				mListView.addFooterView(footerView);
			}
		}
		// The data reaches the adapter only after the paging and footer state have been set.
		moreAdapter.setData(response.data, isFrist);
	}
	private ArticleVo getModel(View view){
		ArticleVo vo=null;
		try {
			// A TextView click reads its own tag, and any other view reads the tag of its title
			// child. A missing child or a wrong tag type is caught, and null is returned.
			if(view instanceof TextView){
				vo=(ArticleVo)view.getTag();
			}else{
				vo=(ArticleVo)(view.findViewById(R.id.more_consult_list_item_title)).getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}

	@Override
	public void onClick(View v) {
				// Item ids map to array indexes: dynamic to 2, consulting to 1, activity to 3 and
				// all to 0.
				switch (v.getId()){
				case R.id.popview_item_dynamic:
					recover(2);
					break;
				case R.id.popview_item_consulting:
					recover(1);
					break;
				case R.id.popview_item_activity:
					recover(3);
					break;
				case R.id.popview_item_all:
					recover(0);
					break;
				}
	}

	private ArticleVo getConsult(View v){ //获取点击的Textview的实体
		ArticleVo vo=null;
		if(v instanceof TextView){
			vo=(ArticleVo)v.getTag();
		}else{
			try {
				// This reads the details_title child instead; a missing child or a wrong tag type
				// is caught, so null is returned.
				vo=(ArticleVo)(v.findViewById(R.id.details_title)).getTag();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vo;
	}
}
