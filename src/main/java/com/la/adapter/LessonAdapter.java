/*
 * Binds lesson rows showing the teacher, title, cover image, an online marker and a star rating.
 * If no display options are passed, the constructor builds its own: one placeholder drawable for
 * loading, for an empty URI and for failure, with caching in memory and on disk. setData replaces
 * or appends to the backing list, and getView fills recycled rows through a ViewHolder kept as the
 * row's tag.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.la.R;
import com.la.model.LessonModel;
import com.la.view.sticky.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LessonAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;

	// 数据
	public List<LessonModel> datas;

	// 表示布局（根据xml）
	private LayoutInflater inflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * Refresh swaps in the given list itself; append adds to the existing list and skips a null
	 * page. Both paths end with a redraw.
	 */
	public void setData(List<LessonModel> list, boolean isRefrech) {
		if (isRefrech) {
			datas = list;
		} else {
			if (list != null)
				datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public LessonAdapter(Context context, DisplayImageOptions options) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		if (options == null) {
			this.options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.lesson_00)
					.showImageForEmptyUri(R.drawable.lesson_00)
					.showImageOnFail(R.drawable.lesson_00).cacheInMemory()
					.cacheOnDisc().build();
		} else {
			this.options = options;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Here the holder is a local variable, so each call works only on the holder of its own
		// row.
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lesson_list_item, null);
			holder.lesson_teacher = (TextView) convertView
					.findViewById(R.id.lesson_teacher);
			holder.lesson_title = (TextView) convertView
					.findViewById(R.id.lesson_title);
			holder.lesson_img = (CustomImageView) convertView
					.findViewById(R.id.lesson_img);
			holder.img_online = (ImageView) convertView
					.findViewById(R.id.img_online);
			holder.rbar_access = (RatingBar) convertView
					.findViewById(R.id.rbar_access);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonModel lessonModel = datas.get(position);
		if (lessonModel != null) {
			holder.lesson_teacher.setText(lessonModel.getLecturer());
			holder.lesson_title.setText(lessonModel.getTitle());
			// The lesson is stored on the title view's tag, so the bound item can be read back
			// from the row.
			holder.lesson_title.setTag(lessonModel);
			imageLoader.displayImage(lessonModel.getImageUrl(),
					holder.lesson_img, options);
			// Both branches are set because the row may be recycled from a lesson with the other
			// online state.
			if (lessonModel.isOnline()) {
				holder.img_online.setVisibility(View.VISIBLE);
			} else {
				holder.img_online.setVisibility(View.GONE);
			}
			// A rating of 0 is treated as unrated and drawn as 4 stars. Any other value is turned
			// into text and parsed back as a float; for example, a rating that prints as "3.5"
			// becomes 3.5f.
			if (lessonModel.getRating() == 0) {
				holder.rbar_access.setRating(4);
			} else {
				holder.rbar_access.setRating(Float.parseFloat(lessonModel
						.getRating() + ""));
			}
		}
		return convertView;
	}

	public final class ViewHolder {

		public TextView lesson_teacher;
		public ImageView img_online;
		public TextView lesson_title;
		public RatingBar rbar_access;
		public CustomImageView lesson_img;

	}

}
