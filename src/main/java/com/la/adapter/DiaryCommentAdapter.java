/*
 * Binds a diary's comments to list rows, each showing the commenter's avatar, name, relative time,
 * an optional reply target, and content with emoticons. The adapter keeps the DiaryModel alongside
 * its comment list; setData replaces or appends comments and then redraws. Tapping a row's name,
 * avatar or reply target opens either the logged-in user's own diary list or the tapped user's
 * list. Tapping or long-pressing a row hands the diary and comment to the hosting screen.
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
import android.widget.TextView;

import com.keyboard.utils.EmoticonsRexgexUtils;
import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.diary.DiaryIndex;
import com.la.model.DiaryComment;
import com.la.model.DiaryModel;
import com.la.util.DateUtil;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiaryCommentAdapter extends BaseAdapter {
	/**
	 * This package-visible field is overwritten on every getView call; each row's own holder lives
	 * in that row's view tag.
	 */
	ViewHolder holder;
	private AppContext appContext;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public List<DiaryComment> datas;
	public DiaryModel diary;

	public DiaryCommentAdapter(Context context, DiaryModel diary) {
		this.inflater = LayoutInflater.from(context);
		// The application context is cast to AppContext, which supplies the logged-in user to the
		// click handlers.
		this.appContext = (AppContext) context.getApplicationContext();
		this.diary =diary;
		if(diary!=null){
			this.datas = diary.getComments();
		}
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.avatar_user)
				.showImageForEmptyUri(R.drawable.avatar_user)
				.showImageOnFail(R.drawable.avatar_user).cacheInMemory()
				.cacheOnDisc().build();
	}

	public void setData(DiaryModel diary, boolean isRefrech) {
		this.diary =diary;
		// diary must be non-null in both branches and always replaces the stored diary. A refresh
		// takes its comment list reference. Otherwise its comments are appended to the current
		// list, which must already be non-null.
		if (isRefrech) {
			this.datas = diary.getComments();
		} else {
			if (diary.getComments() != null) {
				this.datas.addAll(diary.getComments());
			}
		}
		this.notifyDataSetChanged();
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

	/**
	 * Sets the raw text, copies it into a span builder and strips any spans. EmoticonsRexgexUtils
	 * then applies emoticons to the builder, and the result is set back. The context is cast to
	 * Activity, so the adapter must be built with one.
	 */
	public void setContent(TextView tv_content, String content){
		tv_content.setText(content);
		CharSequence text = tv_content.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.clearSpans();
		EmoticonsRexgexUtils.setTextFace((Activity)mContext, tv_content, content, style, -2, -2);
		tv_content.setText(style);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diary_comment_item1, null);
			holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.to_user_name = (TextView) convertView.findViewById(R.id.to_user_name);
			holder.comment_state = (TextView) convertView.findViewById(R.id.comment_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DiaryComment diaryComment = datas.get(position);

		if (diaryComment != null) {
			// With no thumbnail but a named avatar, the avatar name is looked up in AppContext's
			// avatar map to get a drawable resource. Otherwise the thumbnail URL is loaded, and
			// the default avatar is drawn for an empty URL or a failed load.
			if(StringUtils.isEmpty(diaryComment.getAvatarThumbnail())&&!StringUtils.isEmpty(diaryComment.getAvatar())){
				holder.user_icon.setImageResource(AppContext.getInstance().getAvatars().get(diaryComment.getAvatar()));
			}else {
				imageLoader.displayImage(diaryComment.getAvatarThumbnail(),
						holder.user_icon, options);
			}
			holder.time.setText(DateUtil.compareNow(diaryComment.getCreatedTime()));
			holder.user_name.setText(diaryComment.getUsername());
			holder.user_name.setTag(diaryComment);
			holder.user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getLoginUserInfo must return a user here. If its id equals the commenter's
					// id, the user's own diary list opens; any other id opens that user's list
					// with name and thumbnail.
					if(appContext.getLoginUserInfo().getId().equals(diaryComment.getUserId())){
						UIHelper.openMyPushDiaryList(mContext);
					}else{
						UIHelper.openDiaryList(mContext,diaryComment.getUserId(),diaryComment.getUsername(),diaryComment.getAvatarThumbnail());
					}
					
				}
			});
			holder.user_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(appContext.getLoginUserInfo().getId().equals(diaryComment.getUserId())){
						UIHelper.openMyPushDiaryList(mContext);
					}else{
						UIHelper.openDiaryList(mContext,diaryComment.getUserId(),diaryComment.getUsername(),diaryComment.getAvatarThumbnail());
					}				
				}
			});
			// A reply shows the target name and the state label and caps the commenter's name at
			// 300 pixels. A plain comment hides both and allows the name 600.
			if(!StringUtils.isEmpty(diaryComment.getToUserId())){
				holder.to_user_name.setVisibility(View.VISIBLE);
				holder.comment_state.setVisibility(View.VISIBLE);
				holder.to_user_name.setText(diaryComment.getToUsername());
				holder.user_name.setMaxWidth(300);
			}else{
				holder.to_user_name.setVisibility(View.GONE);
				holder.comment_state.setVisibility(View.GONE);
				holder.user_name.setMaxWidth(600);
			}
			// This listener is attached even when the view is hidden; it opens the target's list
			// with no thumbnail.
			holder.to_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(appContext.getLoginUserInfo().getId().equals(diaryComment.getToUserId())){
						UIHelper.openMyPushDiaryList(mContext);
					}else{
						UIHelper.openDiaryList(mContext,diaryComment.getToUserId(),diaryComment.getToUsername(),null);
					}
					
				}
			});
			// The hosting context is either a DiaryIndex or a DiaryDetails
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the host is not a DiaryIndex, the cast throws and the catch takes the
					// DiaryDetails path. That path's showRealsend takes no diary argument.
					try {
						DiaryIndex ac = (DiaryIndex) mContext;
						ac.showRealsend(diary, diaryComment, v,false);
					} catch (Exception e) {
						DiaryDetails dd =(DiaryDetails) mContext;
						dd.showRealsend(diaryComment, v,false);
					}
					
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// Same dispatch as a plain click, but passes true as the last argument instead
					// of false.
					try {
						DiaryIndex ac = (DiaryIndex) mContext;
						ac.showRealsend(diary, diaryComment, v,true);
					} catch (Exception e) {
						DiaryDetails dd =(DiaryDetails) mContext;
						dd.showRealsend(diaryComment, v,true);
					}
					
					// Returning true consumes the long press, so no plain click follows it.
					return true;
				}
			});
			setContent(holder.content, diaryComment.getContent());
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView user_icon;
		public TextView user_name;
		public TextView comment_state;
		public TextView time;
		public TextView content;
		public TextView to_user_name;
	}

}
