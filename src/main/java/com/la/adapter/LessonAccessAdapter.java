/*
 * Binds lesson reviews from DataAdapter's datas into rows of reviewer name, star rating, review
 * text and creation date, reusing rows through a ViewHolder kept in the view's tag.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.la.R;
import com.la.model.LessonComment;
import com.la.util.DateUtil;

/**
 * 课程评论列表
 */
public class LessonAccessAdapter extends DataAdapter<LessonComment> {

	private LayoutInflater inflater;

	public LessonAccessAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching lets the row keep the layout
			// parameters declared in its layout.
			convertView = inflater.inflate(R.layout.lesson_access_item, parent, false);
			holder.user = (TextView) convertView.findViewById(R.id.access_user);
			holder.rating = (RatingBar) convertView.findViewById(R.id.access_rating);
			holder.content = (TextView) convertView.findViewById(R.id.access_content);
			holder.time = (TextView) convertView.findViewById(R.id.access_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonComment comment = datas.get(position);
		holder.user.setText(comment.getUsername());
		holder.rating.setRating(comment.getRating());
		holder.content.setText(comment.getContent());
		// A review with no creation time shows an empty date rather than handing null to DateUtil.
		holder.time.setText(comment.getCreatedTime() == null ? "" : DateUtil
				.dateToString(comment.getCreatedTime()));
		return convertView;
	}

	private final class ViewHolder {
		TextView user;
		RatingBar rating;
		TextView content;
		TextView time;
	}
}
