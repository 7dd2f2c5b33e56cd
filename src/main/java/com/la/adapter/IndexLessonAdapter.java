/*
 * Feeds a sticky-header list of lesson sections. Each row is a map from a section key to that
 * section's lessons, drawn as a nested grid. The outer adapter gives each row a new GridAdapter
 * over its map, and the keys 0 to 3 pick the header title and icon while also serving as header
 * ids. GridAdapter learns the key from the map in getCount and reuses it in getItem and getView.
 * Each cell shows the lesson's image, title and online marker and opens the lesson video on a tap.
 */
package com.la.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.model.LessonModel;
import com.la.util.UIHelper;
import com.la.view.sticky.CustomGrideView;
import com.la.view.sticky.CustomImageView;
import com.la.view.sticky.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexLessonAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * Each map is read only through its first key, so it is expected to hold one section.
	 */
	public List<Map<Integer, List<LessonModel>>> datas;

	public IndexLessonAdapter(Context context) {
		this.mContext = context;
		// lesson_00 serves as the placeholder while loading, for an empty URL and on failure;
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lesson_00)
				.showImageForEmptyUri(R.drawable.lesson_00).showImageOnFail(R.drawable.lesson_00)
				.cacheInMemory().cacheOnDisc()
				.build();
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<Integer, List<LessonModel>>> datas) {
		if (datas != null) {
			this.datas = datas;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (datas != null && datas.size() != 0) {
			return datas.size();
		} else {
			return 0;
		}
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.index_lessson_item, parent, false);
			holder.grid = (CustomGrideView) convertView
					.findViewById(R.id.index_item_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new GridAdapter is built on every bind; a null or empty section leaves the grid's
		// current adapter in place.
		if (datas.get(position) != null && datas.get(position).size() > 0) {
			holder.grid.setAdapter(new GridAdapter(mContext, datas.get(position)));
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			mHeaderHolder.img = (ImageView) convertView.findViewById(R.id.i_title);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// The first key of the row's map names the section: 0 to 3 each choose a title and icon,
		// and any other key leaves the header as inflated or recycled.
		Integer key = datas.get(position).keySet().iterator().next();
		if (key == 0) {
			mHeaderHolder.mTextView.setText("热播课程");
			mHeaderHolder.img.setImageResource(R.drawable.i_title_0);
		} else if (key == 1) {
			mHeaderHolder.mTextView.setText("理论课程");
			mHeaderHolder.img.setImageResource(R.drawable.i_title_1);
		} else if (key == 2) {
			mHeaderHolder.mTextView.setText("实战课");
			mHeaderHolder.img.setImageResource(R.drawable.i_title_2);
		} else if (key == 3) {
			mHeaderHolder.mTextView.setText("诊断课");
			mHeaderHolder.img.setImageResource(R.drawable.i_title_3);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The section key itself is the header id, so rows with the same key share one header.
		return datas.get(position).keySet().iterator().next();
	}

	class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Map<Integer, List<LessonModel>> map;
		/**
		 * Set in getCount from the map's first key; getItem and getView read it, so getCount has
		 * to run before them.
		 */
		private Integer key;
		private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

		public GridAdapter(Context context, Map<Integer, List<LessonModel>> map) {
			this.mInflater = LayoutInflater.from(context);
			this.map = map;

		}

		@Override
		public int getCount() {
			// With a null or empty map the count is 0 and key stays unset.
			int size = 0;
			if (map != null && map.size() != 0) {
				Set<Integer> keys = map.keySet();
				Iterator<Integer> it = keys.iterator();
				key = it.next();
				size = map.get(key).size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return map.get(key).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.grid_item, parent, false);
				mViewHolder.mImageView = (CustomImageView) convertView
						.findViewById(R.id.grid_item);
				mViewHolder.video_title=(TextView) convertView
                        .findViewById(R.id.video_title);
				mViewHolder.img_online=(ImageView) convertView
                        .findViewById(R.id.img_online);
				convertView.setTag(mViewHolder);
				// Each newly inflated cell reports its image's measured size into the shared
				// mPoint, so it holds the latest measurement of any cell.
				mViewHolder.mImageView
						.setOnMeasureListener(new CustomImageView.OnMeasureListener() {

							@Override
							public void onMeasureSize(int width,int height) {
								mPoint.set(width, height);
							}
						});
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final LessonModel lessonModel = map.get(key).get(position);
			if (lessonModel != null) {
			    mViewHolder.video_title.setText(lessonModel.getTitle());
				imageLoader.displayImage(lessonModel.getImageUrl(), mViewHolder.mImageView, options);
				if(lessonModel.isOnline()){
				    mViewHolder.img_online.setVisibility(View.VISIBLE);
				}else{
				    mViewHolder.img_online.setVisibility(View.GONE);
				}
				// 按下与抬起位置相差不超过5像素时视为点击，打开课程视频
				convertView.setOnTouchListener(new View.OnTouchListener() {
					float startX,startY,stopX,stopY;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Example: down at (10,10) and up at (14,13) differ by 4 and 3, so the
						// lesson opens; up at (17,10) is 7 away and nothing happens. Returning
						// true consumes every event, so the cell's own click handling does not
						// run.
						switch(event.getAction()){
						 case MotionEvent.ACTION_DOWN:
							    startX=event.getX();
								startY=event.getY();
							 break;
						 case MotionEvent.ACTION_MOVE:
							 break;
						 case MotionEvent.ACTION_UP:
							 stopX=event.getX();
							 stopY=event.getY();
							 if((Math.abs(stopX-startX)<=5)&&(Math.abs(stopY-startY)<=5)){
								 UIHelper.openLessonVideo(mContext, lessonModel);
							 }
							 break;
						 case MotionEvent.ACTION_CANCEL: 
							 break;
						}
						return true;
					}
				});
				
				// The lesson is kept on the title's tag, which getLessonModel reads back.
				mViewHolder.video_title.setTag(lessonModel);
			}

			return convertView;
		}

		class ViewHolder {
			private ImageView img_online;
			public TextView video_title;
			public CustomImageView mImageView;
		}
	}

	class HeaderViewHolder {
		public TextView mTextView;
		public ImageView img;
	}

	class ViewHolder {
		CustomGrideView grid;
	}
	/**
	 * Recovers the lesson from either the title view itself or a cell containing it, relying on
	 * getView tagging video_title with its LessonModel.
	 */
	private LessonModel getLessonModel(View view) {
		if (view instanceof TextView) {
			return (LessonModel) view.getTag();
		} else {
			return (LessonModel) view.findViewById(R.id.video_title).getTag();
		}

	}
	
}
