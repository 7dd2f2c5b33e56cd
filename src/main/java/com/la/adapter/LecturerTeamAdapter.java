/*
 * Binds lecturer rows for a team list, each with a name, summary, portrait and follow control.
 * Rows whose lecturer is not yet favored show a button that calls focusOn on the hosting
 * LecturerList, so the adapter's context must be that activity. Favored rows hide the button and
 * show a followed label instead. Data arrives through setData, either as a replacement list or as
 * an appended page, and rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.R;
import com.la.controller.lecturer.LecturerList;
import com.la.model.LecturerVo;
import com.la.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 讲师团队
 * 
 */
public class LecturerTeamAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;

	// 数据
	public List<LecturerVo> datas;

	// 表示布局（根据xml）
	private LayoutInflater inflater;

	/**
	 * Holder of the row currently being bound; it is reassigned on each getView call.
	 */
	private ViewHolder holder;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private HashMap<Integer, Boolean> isCanRenew = new HashMap<Integer, Boolean>();

	private DisplayImageOptions options;

	/**
	 * Refresh swaps in the given list itself; append adds to the current list, which must already
	 * exist. Either way the list view is told to redraw.
	 */
	public void setData(List<LecturerVo> list, boolean isRefrech) {
		if (isRefrech) {
			datas = list;
		} else {
			if (list != null)
				datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public LecturerTeamAdapter(Context context, DisplayImageOptions options) {
		inflater = LayoutInflater.from(context);

		mContext = context;

		this.options = options;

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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lecturer_team_item, null);

			holder.lecturer_item_button_layout = (LinearLayout) convertView
					.findViewById(R.id.lecturer_item_button_layout);
			holder.lecturer_name = (TextView) convertView
					.findViewById(R.id.lecturer_item_name);
			holder.lecturer_introduce = (TextView) convertView
					.findViewById(R.id.lecturer_item_introduce);
			holder.lecturer_list_item_button = (Button) convertView
					.findViewById(R.id.lecturer_list_item_button);
			holder.image = (CircleImageView) convertView
					.findViewById(R.id.lecturer_item_image);

			holder.focus_after = (TextView) convertView
					.findViewById(R.id.focus_after);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LecturerVo lecturerVo = datas.get(position);
		if (lecturerVo != null) {
			holder.lecturer_name.setText(lecturerVo.getName());
			// The lecturer is also kept as the name view's tag, so code holding that view can get
			// back the bound item.
			holder.lecturer_name.setTag(lecturerVo);
			holder.lecturer_introduce.setText(lecturerVo.getSummary());
			imageLoader.displayImage(lecturerVo.getImageUrl(), holder.image,
					options);

			// Both branches set both visibilities because a recycled row may come from the other
			// state. For example, a row first bound to a favored lecturer has its button GONE, and
			// it must be made VISIBLE again for an unfavored one.
			if (!lecturerVo.isFavored()) {
				holder.lecturer_list_item_button.setVisibility(View.VISIBLE);

				holder.focus_after.setVisibility(View.GONE);

				// The context is cast only when the button is clicked, so a context that is not a
				// LecturerList fails with a ClassCastException at tap time, not when the adapter
				// is built.
				holder.lecturer_list_item_button
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((LecturerList) mContext).focusOn(lecturerVo);
							}
						});
			} else {
				// The listener from an earlier bind stays on the hidden button, but it cannot be
				// tapped while the button is GONE.
				holder.lecturer_list_item_button.setVisibility(View.GONE);

				holder.focus_after.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public final class ViewHolder {

		public TextView focus_after;
		public TextView lecturer_introduce;
		public TextView lecturer_name;
		public CircleImageView image;
		public LinearLayout lecturer_item_button_layout;
		public Button lecturer_list_item_button;
	}
}
