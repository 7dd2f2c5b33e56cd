/*
 * Binds one combined list of diary entries to rows of the diary_mylist_item layout. Entries stored
 * locally come first, then the entries in the shared DataUtils.sendDiarys list, then entries from
 * the network. setData rebuilds that list in this order on every call and removeData takes single
 * entries out. Each ends in notifyDataSetChanged. getView inflates a row once, caches its child
 * views in a ViewHolder kept as the row's tag, and refills every part on each call so recycled
 * rows show only the current entry.
 */
package com.la.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsRexgexUtils;
import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.discovery.MyPushDiaryList;
import com.la.model.DiaryModel;
import com.la.service.bus.DiaryService;
import com.la.util.DataUtils;
import com.la.util.DateUtil;
import com.la.util.ImageLoadUtils;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiaryMyListAdapter extends BaseAdapter {

	/**
	 * Display settings passed to every thumbnail load, so all rows share the caller's
	 * configuration.
	 */
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private AppContext appContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Context mContext;
	/**
	 * Merged backing list read by getCount, getItem and getView; it is public, so outside changes
	 * need a manual notifyDataSetChanged.
	 */
	public List<DiaryModel> datas;
	private DiaryService diaryService;
	/**
	 * Row holder for the current getView call only; it is reassigned every time.
	 */
	ViewHolder holder;
	private DiaryModel diaryModel;

	public DiaryMyListAdapter(Context context, DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		mContext = context;
		this.appContext = (AppContext) mContext.getApplicationContext();
		diaryService = new DiaryService(mContext);
		this.options = options;
	}

	/**
	 * Sets the plain text, copies it into a SpannableStringBuilder with spans cleared, lets
	 * EmoticonsRexgexUtils.setTextFace decorate the builder, and sets it back. The constructor's
	 * context must be an Activity for the cast.
	 */
	public void setContent(TextView tv_content, String text) {
		tv_content.setText(text);
		CharSequence charSequence = tv_content.getText();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
		spannableStringBuilder.clearSpans();
		EmoticonsRexgexUtils.setTextFace((Activity) mContext, tv_content, text, spannableStringBuilder, -2, -2);
		tv_content.setText(spannableStringBuilder);
	}

	/**
	 * Discards the previous list and builds a fresh one on each call, so an entry survives only if
	 * passed again. For example, 1 local, 2 pending and 3 network entries give 6 rows: the local
	 * one, then the two pending ones, then the three network ones.
	 */
	public void setData(List<DiaryModel> netDiarys, List<DiaryModel> localDiary, boolean isRefrech) {
		datas = new ArrayList<>();

		if (localDiary != null && localDiary.size() > 0) {
			for (DiaryModel model : localDiary) {
				datas.add(model);
			}
		}

		// DataUtils.sendDiarys is a static list shared with other code. Its entries are read at
		// the moment of this call, so later changes to it appear only after the next setData.
		if (DataUtils.sendDiarys != null && DataUtils.sendDiarys.size() > 0) {
			for (DiaryModel model : DataUtils.sendDiarys) {
				datas.add(model);
			}
		}

		// Null or empty arguments are skipped, so a call with both lists null still shows whatever
		// sendDiarys holds.
		if (netDiarys != null && netDiarys.size() > 0) {
			for (DiaryModel model : netDiarys) {
				datas.add(model);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the first entry equal to model from the merged list only; the local, pending and
	 * network source lists stay as they were.
	 */
	public void removeData(DiaryModel model) {
		datas.remove(model);
		notifyDataSetChanged();
	}

	public List<DiaryModel> getData() {
		return datas;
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
		// The position doubles as the id, so ids shift whenever the merged list is rebuilt or
		// entries are removed.
		return position;
	}

	/**
	 * Binds the merged entry at position, inflating a new row only when no recycled row is
	 * offered.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diary_mylist_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.img_size = (TextView) convertView.findViewById(R.id.img_size);
			holder.resend = (TextView) convertView.findViewById(R.id.resend);
			holder.content_img = (LinearLayout) convertView.findViewById(R.id.content_img);
			holder.two_imgs = (LinearLayout) convertView.findViewById(R.id.two_imgs);
			holder.three_imgs = (LinearLayout) convertView.findViewById(R.id.three_imgs);
			holder.four_imgs = (LinearLayout) convertView.findViewById(R.id.four_imgs);
			holder.single_img = (ImageView) convertView.findViewById(R.id.single_img);
			holder.two_img1 = (ImageView) convertView.findViewById(R.id.two_img1);
			holder.two_img2 = (ImageView) convertView.findViewById(R.id.two_img2);
			holder.three_img1 = (ImageView) convertView.findViewById(R.id.three_img1);
			holder.three_img2 = (ImageView) convertView.findViewById(R.id.three_img2);
			holder.three_img3 = (ImageView) convertView.findViewById(R.id.three_img3);
			holder.four_img1 = (ImageView) convertView.findViewById(R.id.four_img1);
			holder.four_img2 = (ImageView) convertView.findViewById(R.id.four_img2);
			holder.four_img3 = (ImageView) convertView.findViewById(R.id.four_img3);
			holder.four_img4 = (ImageView) convertView.findViewById(R.id.four_img4);
			// Caching the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiaryModel diary = datas.get(position);
		if (diary != null) {
			// Each branch below sets visibility explicitly, since a recycled row keeps what its
			// previous entry left.
			if (StringUtils.isEmpty(diary.getContent())) {
				holder.content.setVisibility(View.GONE);
			} else {
				setContent(holder.content, diary.getContent());
				holder.content.setVisibility(View.VISIBLE);
			}

			// Rows with pictures use gray_item behind the row and a transparent text background.
			// Rows without pictures use white behind the row and gray_bgs behind the text.
			if (diary.getImageThumbnails() != null && diary.getImageThumbnails().size() > 0) {
				holder.content_img.setVisibility(View.VISIBLE);
				holder.img_size.setVisibility(View.VISIBLE);
				// Label is the thumbnail count between two fixed characters, e.g. three thumbnails
				// gives "共3张".
				holder.img_size.setText("共" + diary.getImageThumbnails().size() + "张");
				holder.layout.setBackgroundResource(R.drawable.gray_item);
				holder.content.setBackgroundResource(android.R.color.transparent);

				// One panel is made visible per count. Counts 4 through 9 share the four-image
				// panel and load only thumbnails 0 to 3, so 9 thumbnails show four images under a
				// label of 9.
				switch (diary.getImageThumbnails().size()) {
				case 1:
					holder.single_img.setVisibility(View.VISIBLE);
					holder.two_imgs.setVisibility(View.GONE);
					holder.three_imgs.setVisibility(View.GONE);
					holder.four_imgs.setVisibility(View.GONE);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(0), holder.single_img, options);
					break;
				case 2:
					holder.single_img.setVisibility(View.GONE);
					holder.two_imgs.setVisibility(View.VISIBLE);
					holder.three_imgs.setVisibility(View.GONE);
					holder.four_imgs.setVisibility(View.GONE);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(0), holder.two_img1, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(1), holder.two_img2, options);
					break;
				case 3:
					holder.single_img.setVisibility(View.GONE);
					holder.two_imgs.setVisibility(View.GONE);
					holder.three_imgs.setVisibility(View.VISIBLE);
					holder.four_imgs.setVisibility(View.GONE);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(0), holder.three_img1, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(1), holder.three_img2, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(2), holder.three_img3, options);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					holder.single_img.setVisibility(View.GONE);
					holder.two_imgs.setVisibility(View.GONE);
					holder.three_imgs.setVisibility(View.GONE);
					holder.four_imgs.setVisibility(View.VISIBLE);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(0), holder.four_img1, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(1), holder.four_img2, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(2), holder.four_img3, options);
					ImageLoadUtils.getImageLoadUtils().displayImage(diary.getImageThumbnails().get(3), holder.four_img4, options);
					break;
				}
				// The click opens the image browser at the first picture, passing full-size images
				// and thumbnails cast to ArrayList.
				holder.content_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.openImageBro(mContext, 0, (ArrayList<String>) diary.getImages(), (ArrayList<String>) diary.getImageThumbnails());
					}
				});
			} else {
				holder.img_size.setVisibility(View.GONE);
				holder.content_img.setVisibility(View.GONE);
				holder.layout.setBackgroundResource(R.color.white);
				holder.content.setBackgroundResource(R.drawable.gray_bgs);
			}

			holder.time.setText(DateUtil.compareTime(diary.getCreatedTime()));
			// State 2 shows the resend button. Its click passes the entry to the hosting
			// MyPushDiaryList's addDiary with true, so that activity must be the context for such
			// rows.
			if (diary.getState() == 2) {
				holder.resend.setVisibility(View.VISIBLE);
				holder.resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MyPushDiaryList) mContext).addDiary(diary, true);
					}
				});
			} else {
				holder.resend.setVisibility(View.GONE);
			}
			// Tags the text view with its entry so handlers holding the view can look the entry
			// up.
			holder.content.setTag(diary);

		}
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and reused through the row's tag.
	 */
	public final class ViewHolder {
		public TextView content;
		public TextView time;
		public TextView img_size;
		public TextView resend;
		public LinearLayout content_img;
		public LinearLayout two_imgs;
		public LinearLayout three_imgs;
		public LinearLayout four_imgs;
		public ImageView single_img;
		public ImageView two_img1;
		public ImageView two_img2;
		public ImageView three_img1;
		public ImageView three_img2;
		public ImageView three_img3;
		public ImageView four_img1;
		public ImageView four_img2;
		public ImageView four_img3;
		public ImageView four_img4;
		public RelativeLayout layout;
	}
}
