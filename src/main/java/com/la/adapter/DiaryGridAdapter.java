/*
 * Shows a grid of square image cells from a list of image URLs; tapping a cell opens an image
 * browser at that position. getView reuses cells via a ViewHolder tag and loads images through
 * ImageLoadUtils, using either the caller's display options or defaults.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.la.R;
import com.la.util.ImageLoadUtils;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiaryGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public ArrayList<String> datas;
	public ArrayList<String> urls;
	private int width;

	public DiaryGridAdapter(Context context, int width, List<String> datas, List<String> urls, DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		// The default options cache in memory and on disc. They show the diary placeholder while
		// loading, for an empty URL and when the load fails.
		if (options == null) {
			this.options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.diary_default_img)
					.showImageForEmptyUri(R.drawable.diary_default_img)
					.showImageOnFail(R.drawable.diary_default_img)
					.cacheInMemory().cacheOnDisc().build();
		}else {
			this.options = options;
		}
		// The lists are cast to ArrayList, so callers must pass ArrayList instances or null; any
		// other List type throws ClassCastException here.
		this.datas = (ArrayList<String>) datas;
		this.urls = (ArrayList<String>) urls;
		this.width = width;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}
	
	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diary_imgs_grida, null);
			holder.item_grid=(ImageView) convertView.findViewById(R.id.item_grid);
			// Each cell is sized width by width pixels once, when it is inflated; recycled cells
			// keep that size.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			holder.item_grid.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String url = datas.get(position);

		// An empty URL clears the cell's picture and click, which a recycled cell still carries.
		if (StringUtils.isEmpty(url)) {
			holder.item_grid.setImageDrawable(null);
			holder.item_grid.setOnClickListener(null);
			return convertView;
		}
		ImageLoadUtils.getImageLoadUtils().displayImage(url, holder.item_grid, options);
		holder.item_grid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap passes the cell's position together with both urls and datas to the
				// image browser. Because position is final, the listener keeps the index this cell
				// was bound at.
				UIHelper.openImageBro(mContext, position, urls, datas);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView item_grid;
	}

}
