/*
 * Feeds a list view with lecturer rows: each row shows the name, the summary and a round portrait
 * loaded by the shared image loader, and a tap on the row hands that lecturer to
 * UIHelper.openDiaryList. setData either replaces the backing list or appends a page to it, then
 * asks the list to redraw. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, so the child lookups run only when a row is first inflated.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.model.LecturerVo;
import com.la.util.UIHelper;
import com.la.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 讲师列表
 * 
 */
public class LecturerFavorListAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;

	// 数据
	public List<LecturerVo> datas;

	// 表示布局（根据xml）
	private LayoutInflater inflater;

	/**
	 * Holds the holder of the row being bound right now. It is overwritten on each getView call,
	 * so it is only meaningful inside that call.
	 */
	private ViewHolder holder;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * With isRefrech true the given list itself becomes the backing list, and null simply shows
	 * zero rows because getCount maps null to 0. With false the items are appended, so an earlier
	 * refresh must already have set a list. A null page on append only triggers a redraw.
	 */
	public void setData(List<LecturerVo> list,boolean isRefrech) {
		if(isRefrech){
			datas = list;
		}else{
			if (list != null)
				datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public LecturerFavorListAdapter(Context context,
			DisplayImageOptions options) {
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
		// The row position doubles as the id, so ids follow positions and change when rows are
		// added or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lecturer_favor_item, null);

			holder.lecturer_item_image = (CircleImageView) convertView
					.findViewById(R.id.lecturer_item_image);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);

			holder.lecturer_item_name = (TextView) convertView
					.findViewById(R.id.lecturer_item_name);

			holder.lecturer_item_introduce = (TextView) convertView
					.findViewById(R.id.lecturer_item_introduce);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry binds nothing, so a recycled row keeps whatever the previous item put into
		// it.
		final LecturerVo lecturerVo = datas.get(position);
		if (lecturerVo != null) {
			holder.lecturer_item_name.setText(lecturerVo.getName());

			holder.lecturer_item_introduce.setText(lecturerVo.getSummary());

			imageLoader.displayImage(lecturerVo.getImageUrl(),
					holder.lecturer_item_image, options);
			
			// A new listener is attached on each bind, so a click always refers to the lecturer
			// now at this position, not the one the recycled row first showed.
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIHelper.openDiaryList(mContext, lecturerVo);					
				}
			});
		}
		
		return convertView;
	}

	public final class ViewHolder {

		public TextView lecturer_item_name;
		public RelativeLayout item;
		public TextView lecturer_item_introduce;
		public CircleImageView lecturer_item_image;

	}
}
