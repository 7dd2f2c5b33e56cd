/*
 * Shows a lesson's title, creation time, lecturer, description and tag chips. Views are looked up
 * in onActivityCreated and filled at once from the current lesson. update swaps the lesson and
 * fills the views again, so it needs the views from onActivityCreated. updateView fills the texts
 * and calls notifyChange, which reads the tag names and rebuilds the tag chips through showView.
 */
package com.la.controller.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.la.R;
import com.la.model.LessonModel;
import com.la.util.DateUtil;
import com.la.view.AutoWrapLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情界面 - 课程详情Fragment
 */
@SuppressLint("ValidFragment")
public class LessonDetail_F extends Fragment{

	private LessonModel lessonModel;
	
	private TextView lessonTitle;
	private TextView lessonTime;
	private TextView lessonTeacher;
	private TextView lessonInfo;
	private AutoWrapLinearLayout tagContainer;
	private TextView tagView;
	
	private List<String> list;
	
	private View view;
	
	public LessonDetail_F(LessonModel lessonModel){
		this.lessonModel = lessonModel;
	}
	
	public void update(LessonModel lessonModel){
		this.lessonModel = lessonModel;
		// Must come after onActivityCreated, since updateView writes to views found there.
		this.updateView(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lesson_lesson_detail, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("xxx", "dfsafdsafdsafs");
		initView();
		updateView();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		lessonTitle = (TextView)view.findViewById(R.id.lesson_title);
		lessonTime = (TextView)view.findViewById(R.id.lesson_time);
		lessonTeacher = (TextView)view.findViewById(R.id.lesson_teacher);
		lessonInfo = (TextView)view.findViewById(R.id.lesson_info);	
		tagContainer = (AutoWrapLinearLayout)view.findViewById(R.id.tag_container);
	}
	
	public void notifyChange(){
		// The new list is replaced at once by getTagNames; a null result leaves the tag container
		// empty.
		list = new ArrayList<String>();
		list = lessonModel.getTagNames();
		tagContainer.removeAllViews();
		showView();
		
	}
	/**
	 * 显示课程标签
	 */
	private void showView(){		
		tagContainer.removeAllViews();
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				final String str = list.get(i);
				// Inflated with attachToRoot false so the container's layout params apply, then
				// added once by addView.
				tagView = (TextView)getLayoutInflater(null).inflate(R.layout.tag_item,  tagContainer,false);
				tagView.setText(str);
				// Each chip is tagged with its position as a string, for example "0" for the first
				// tag.
				tagView.setTag(""+i);
				tagContainer.addView(tagView);
			}
		}
		
	}
	/**
	 * 更新课程信息显示
	 */
	private void updateView(){
		// With no lesson the views keep their current contents.
		if(lessonModel != null){
			Log.i("xxx", lessonTitle==null?"a":"b" +"," +lessonModel==null?"a":"b" );
			lessonTitle.setText(lessonModel.getTitle()+"");
			// A missing time, lecturer or description shows only its label with empty text.
			lessonTime.setText("时间："+(lessonModel.getCreatedTime() ==null ?"":DateUtil.dateToString(lessonModel.getCreatedTime())));
			lessonTeacher.setText("主讲：" +(lessonModel.getLecturer() ==null ?"":lessonModel.getLecturer()));
			lessonInfo.setText("介绍："+(lessonModel.getContent()==null ?"":lessonModel.getContent()));
			notifyChange();
		}
	}
}
