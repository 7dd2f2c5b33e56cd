/*
 * Builds each row of a diary list from DataAdapter's datas: author avatar and name, relative time,
 * content with emoticons, a thumbnail grid, position and at most three comments drawn by
 * DiaryCommentAdapter. Taps on the author open a diary list and taps on the text open the details.
 * Long-pressing the text and pressing the comment button call back into the host, so the context
 * passed in must be a DiaryIndex (it is also cast to Activity for emoticon rendering). Rows are
 * reused through the ViewHolder kept in each view's tag.
 */
package com.la.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsRexgexUtils;
import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.diary.DiaryIndex;
import com.la.model.DiaryModel;
import com.la.util.DateUtil;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 小组日志列表：作者、内容（表情）、图片网格、位置、前三条评论。宿主必须是DiaryIndex。
 */
public class DiaryAdapter extends DataAdapter<DiaryModel> {

	private Context mContext;
	private AppContext appContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int gridItemWidth;

	/**
	 * gridItemWidth is handed to every row's DiaryGridAdapter and options to the avatar loader;
	 * the context serves both as the host and as the source of AppContext.
	 */
	public DiaryAdapter(Context context, int gridItemWidth, DisplayImageOptions options) {
		this.mContext = context;
		this.appContext = (AppContext) context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
		this.gridItemWidth = gridItemWidth;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diary_item, null);
			holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.diary_text = (TextView) convertView.findViewById(R.id.diary_text);
			holder.diary_grid = (GridView) convertView.findViewById(R.id.diary_grid);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.comment_btn = (TextView) convertView.findViewById(R.id.comment_btn);
			holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiaryModel diary = datas.get(position);
		// A null entry returns the row untouched, so a recycled view keeps whatever it last
		// showed.
		if (diary == null) {
			return convertView;
		}
		// With no thumbnail URL but an avatar key, the avatar is a bundled resource looked up in
		// AppContext's avatar map; otherwise the thumbnail URL, even if empty, goes to the image
		// loader with options.
		if (StringUtils.isEmpty(diary.getAvatarThumbnail()) && !StringUtils.isEmpty(diary.getAvatar())) {
			holder.user_icon.setImageResource(appContext.getAvatars().get(diary.getAvatar()));
		} else {
			imageLoader.displayImage(diary.getAvatarThumbnail(), holder.user_icon, options);
		}
		// One listener serves both icon and name: the logged-in user's own diary opens their
		// pushed-diary list, anyone else's opens that author's list.
		View.OnClickListener userClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.getLoginUserInfo().getId().equals(diary.getUserId())) {
					UIHelper.openMyPushDiaryList(mContext);
				} else {
					UIHelper.openDiaryList(mContext, diary.getUserId(), diary.getUsername(), diary.getAvatarThumbnail());
				}
			}
		};
		holder.user_icon.setOnClickListener(userClick);
		holder.user_name.setOnClickListener(userClick);
		holder.user_name.setText(diary.getUsername());
		holder.time.setText(DateUtil.compareNow(diary.getCreatedTime()));

		// 内容：点击进详情，长按弹出复制
		holder.diary_text.setText(diary.getContent());
		// The text is set first so the builder starts from it; clearing spans and passing it
		// through setTextFace turns emoticon codes into images before it is set back.
		SpannableStringBuilder style = new SpannableStringBuilder(holder.diary_text.getText());
		style.clearSpans();
		EmoticonsRexgexUtils.setTextFace((Activity) mContext, holder.diary_text, diary.getContent(), style, -2, -2);
		holder.diary_text.setText(style);
		// Hidden when the content is empty, as for an image-only diary.
		holder.diary_text.setVisibility(StringUtils.isEmpty(diary.getContent()) ? View.GONE : View.VISIBLE);
		holder.diary_text.setTag(diary);
		holder.diary_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.openDiaryDetails(mContext, diary, false);
			}
		});
		holder.diary_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((DiaryIndex) mContext).showDiaryPop(diary, v);
				return true;
			}
		});

		// A new grid adapter is built on every bind because the row may be recycled from a
		// different diary.
		if (diary.getImageThumbnails() != null && diary.getImageThumbnails().size() > 0) {
			holder.diary_grid.setVisibility(View.VISIBLE);
			holder.diary_grid.setAdapter(new DiaryGridAdapter(mContext, gridItemWidth,
					diary.getImageThumbnails(), diary.getImages(), null));
		} else {
			holder.diary_grid.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(diary.getPosition())) {
			holder.position.setVisibility(View.GONE);
		} else {
			holder.position.setVisibility(View.VISIBLE);
			holder.position.setText(diary.getPosition());
		}

		// The comment button asks the DiaryIndex host to open its input for this diary with no
		// target comment.
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DiaryIndex) mContext).showRealsend(diary, null, v, false);
			}
		});

		// 最多显示三条评论，行由DiaryCommentAdapter生成（点击回复、长按复制/删除）
		holder.comment_layout.removeAllViews();
		// The layout is emptied just before this because a recycled row still holds the previous
		// diary's comment views. Each comment row comes from DiaryCommentAdapter.getView with no
		// convertView and is added directly; for example five comments give n = min(3, 5) = 3
		// rows.
		if (diary.getComments() != null && diary.getComments().size() > 0) {
			DiaryCommentAdapter commentAdapter = new DiaryCommentAdapter(mContext, diary);
			int n = Math.min(3, commentAdapter.getCount());
			for (int i = 0; i < n; i++) {
				holder.comment_layout.addView(commentAdapter.getView(i, null, holder.comment_layout));
			}
			holder.comment_layout.setVisibility(View.VISIBLE);
		} else {
			holder.comment_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView user_icon;
		public TextView user_name;
		public TextView time;
		public TextView diary_text;
		public GridView diary_grid;
		public TextView position;
		public TextView comment_btn;
		public LinearLayout comment_layout;
	}
}
