/*
 * Shows a lesson's comments page by page under a header with a rating bar, a text box and a submit
 * button. Every request to LessonService gets a Handler from initHandler, whose flag marks a
 * first-page request. A what 0 reply with arg1 1 carries a PageResponse for updateView. Any other
 * what 0 reply counts as a saved comment and clears the text box. The lesson comes from the
 * constructor or from update, which reloads the first page.
 */
package com.la.controller.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.la.R;
import com.la.adapter.LessonAccessAdapter;
import com.la.model.LessonComment;
import com.la.model.LessonModel;
import com.la.service.bus.LessonService;
import com.la.service.http.PageResponse;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.CustomListView;

/**
 * 课程详情界面 - 课程评论Fragment
 */
@SuppressLint("ValidFragment")
public class AccessDetail_F extends Fragment implements View.OnClickListener{

	private LessonModel lessonModel;
	
	private LessonService lessonService;
	
	private CustomListView access_list;
	
	/**
	 * Each initView replaces it.
	 */
	private LessonAccessAdapter lessonAccessAdapter;
	
	private View headView;
	
	private Button submit_access;
	
	private EditText edit_access;//评论内容
	
	private RatingBar rb_access;//评论分数
	
	private View footerView;//list尾部的无数据显示视图	
	
	private int pageNumber = 0;//默认页
	
	private int pageSize = 5;//默认页大小
	
	private View view;
	
	/**
	 * The lesson is passed in the constructor; the lint check that fragments have only a
	 * no-argument constructor is suppressed on this class.
	 */
	public AccessDetail_F(LessonModel lessonModel){
		this.lessonModel = lessonModel;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lesson_access_detail, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lessonService = new LessonService(getActivity());
		initView();
		// Without a lesson nothing loads here; update supplies the lesson and starts loading
		// later.
		if(lessonModel != null){
			loadData();//获取课程评论信息
		}
	}
	
	/**
	 * Must be called only after onActivityCreated, because loadData uses the lessonService created
	 * there.
	 */
	public void update(LessonModel lessonModel){
		this.lessonModel = lessonModel;
		this.loadData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		access_list = (CustomListView)view.findViewById(R.id.access_list);
		headView =  LayoutInflater.from(getActivity()).inflate(R.layout.lesson_access_detail_head, null);
		edit_access = (EditText)headView.findViewById(R.id.edit_access);
		rb_access  =(RatingBar)headView.findViewById(R.id.rb_access);
		submit_access  =(Button)headView.findViewById(R.id.submit_access);
		
		// The header goes in before setAdapter, which older Android list views require for header
		// views.
		access_list.addHeaderView(headView, null, true);
		
		lessonAccessAdapter = new LessonAccessAdapter(getActivity());
		access_list.setAdapter(lessonAccessAdapter);
		
		
		/**
		 * 设置listView加载事件接口
		 */
		access_list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
		//1:关闭刷新功能 2：关闭加and载更多功能 ， 除了在底下加个无数据视图
		access_list.setCanRefresh(false);
		access_list.setCanLoadMore(false);
		access_list.mEndRootView.setVisibility(View.GONE);
		submit_access.setOnClickListener(this);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.no_data ,null );//没有数据
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Always page "0" with 5 rows, flagged as first page so updateView resets pageNumber.
		lessonService.getCommentList(lessonModel.getId()+"", "0",pageSize+"", getActivity(), initHandler(true));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_access:
				// A rating of 0 means no star was chosen; a comment is sent only when it has both
				// a rating and text.
				if(rb_access.getRating()== 0.0F){
					UIHelper.showToast(getActivity(), "请对课程进行评分");
				}else if(StringUtils.isEmpty(edit_access.getText().toString())){
					UIHelper.showToast(getActivity(), "请对课程进行文字评价");
				}else {
					// This reply uses the non-first-page handler, so a failed save ends the list's
					// load-more state.
					lessonService.commentSave(lessonModel.getId()+"", rb_access.getRating()+"" ,  edit_access.getText().toString(), getActivity(), initHandler(false));
				}
			break;
			default:
			break;
		}
	}
	/**
	 * 加载更多事件
	 */
	private void loadMore(){
		// Example: after the first page pageNumber is 0, so this asks for page "1", and pageNumber
		// becomes 1 when the reply is shown.
		lessonService.getCommentList( lessonModel.getId()+"", (pageNumber+1)+"", pageSize+"", getActivity(), initHandler(false));
	}
	/**
	 * 更新view
	 * @param pageResponse
	 * @param isFrist
	 */
	private void updateView(PageResponse<LessonComment> pageResponse ,boolean isFrist ){
		access_list.removeFooterView(footerView);

		if(isFrist){
			pageNumber = 0;
		}
		
		if(isFrist && !pageResponse.isLast){
			access_list.setCanLoadMore(true);
			access_list.mEndRootView.setVisibility(View.VISIBLE);
		}
		if(isFrist && pageResponse.isLast){
			access_list.setCanLoadMore(false);
			access_list.mEndRootView.setVisibility(View.GONE);
			access_list.removeFooterView(access_list.mEndRootView);
			// When the first page is also the last, the footer is added only if total is above
			// zero; with no comments neither the end view nor the footer is shown.
			if(pageResponse.total>0){
				access_list.addFooterView(footerView);
			}
		}
		
		// A load-more reply advances pageNumber; on the last page it turns load-more off and shows
		// the no-more text.
		if(!isFrist){
			pageNumber = pageNumber +1 ;
			access_list.onLoadMoreComplete();
			if(pageResponse.isLast){
				access_list.setCanLoadMore(false);
				access_list.mEndLoadTipsTextView.setText("没有更多了");
				access_list.mEndRootView.setClickable(false);
				access_list.addFooterView(footerView);
			}
		}
		/**更新适配器中的数据*/
		lessonAccessAdapter.setData(pageResponse.data, isFrist);
	}
	
	
	/**
	 * 处理评论列表和评论提交的结果
	 * @return
	 */
	private Handler initHandler(final boolean isFrist){
		return new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that comes after the fragment has left its activity has nothing to update.
				if(getActivity() == null){
					return;
				}
				if(msg !=null ){
					if(msg.what == 0 ){
						// arg1 1 marks a list reply; any other value marks the reply to a comment
						// submission.
						if(msg.arg1 == 1){
							if(msg.obj != null){
								updateView((PageResponse<LessonComment>)msg.obj ,isFrist);
							}
						}else {
							edit_access.setText("");
							UIHelper.showToast(getActivity(), "已提交课程评论，待审核");
						}
					}else {
						// A failed reply ends the refresh or load-more it belongs to.
						if(isFrist){
							access_list.onRefreshComplete();
						}else {
							access_list.onLoadMoreComplete();
						}
					}
				}
			};
		};
	}
}
