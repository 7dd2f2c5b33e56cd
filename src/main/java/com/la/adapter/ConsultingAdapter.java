/*
 * Shows a list of ArticleVo articles as rows with an image, a title and a formatted release time.
 * setData either replaces the list or appends to it, then asks the widget to redraw. getView
 * reuses rows via a ViewHolder tag and fills them from the article at that position. Images load
 * through the shared Universal Image Loader instance.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.model.ArticleVo;
import com.la.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConsultingAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public List<ArticleVo> datas;
	
	public ConsultingAdapter(Context context,DisplayImageOptions options){
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		// Without caller options, a default is built that caches in memory and on disc. It shows
		// the same placeholder drawable while loading, for an empty URL and when the load fails.
		if (options==null) {
			this.options =new DisplayImageOptions.Builder().showStubImage(R.drawable.diary_default_img)
					.showImageForEmptyUri(R.drawable.diary_default_img).showImageOnFail(R.drawable.diary_default_img)
					.cacheInMemory().cacheOnDisc().build();
		}else {
			this.options = options;
		}
	}
	
	public void setData(List<ArticleVo> articles,boolean isRefrech) {
		// A refresh replaces the list reference outright. Otherwise the articles are appended to
		// the current list, which must already have been set by an earlier refresh. A null batch
		// is skipped, but the widget is still notified.
		if (isRefrech) {
			this.datas = articles;
		}else {
			if (articles != null) {
				this.datas.addAll(articles);
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datas==null ? 0 : datas.size();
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.more_consult_list_item,null);
			holder.consult_image = (ImageView) convertView.findViewById(R.id.more_consult_list_item_iv);
			holder.consult_title = (TextView) convertView.findViewById(R.id.more_consult_list_item_title);
			holder.consult_time = (TextView) convertView.findViewById(R.id.more_consult_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArticleVo articleVo=datas.get(position);
		
		if(articleVo != null) {
			// The article is kept as the title view's tag, so it can be read back from the row.
			holder.consult_title.setTag(articleVo);
			holder.consult_title.setText(articleVo.getTitle());
			holder.consult_time.setText(DateUtil.dateToString(articleVo.getReleaseTime()));
			imageLoader.displayImage(articleVo.getImageUrl(), holder.consult_image,options);
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView consult_image;
		public TextView consult_title;
		public TextView consult_time;
	}

}
