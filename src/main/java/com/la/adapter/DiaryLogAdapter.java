/*
 * Renders the list of @-mentions addressed to the user: sender avatar, a "<name> @了你" title, the
 * message, relative time and an unread marker. Items come from DataAdapter's datas, and each row's
 * title view carries its DiaryLogModel as a tag so the entry can be read back from the view.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.model.DiaryLogModel;
import com.la.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @我的消息列表，title上挂DiaryLogModel
 */
public class DiaryLogAdapter extends DataAdapter<DiaryLogModel> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public DiaryLogAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// The default user avatar is shown while loading, for an empty URL and on failure, and
		// loaded avatars are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.avatar_user)
				.showImageForEmptyUri(R.drawable.avatar_user)
				.showImageOnFail(R.drawable.avatar_user).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.diary_log_item, null);
			holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.read_state = (TextView) convertView.findViewById(R.id.read_state);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DiaryLogModel log = datas.get(position);
		// A null entry skips binding, so a recycled row keeps its previous content.
		if (log != null) {
			imageLoader.displayImage(log.getAvatarThumbnail(), holder.user_icon, options);
			holder.title.setText(log.getUsername() + " @了你");
			holder.content.setText(log.getContent());
			holder.time.setText(DateUtil.compareNow(log.getCreatedTime()));
			// The unread marker is visible only while the entry's read flag is false.
			holder.read_state.setVisibility(log.getIsRead() ? View.GONE : View.VISIBLE);
			holder.title.setTag(log);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView user_icon;
		public TextView title;
		public TextView read_state;
		public TextView content;
		public TextView time;
	}
}
