/*
 * Shows notifications from DataAdapter's datas as rows of title, creation date and a read-state
 * label. Unread items get a bold title and a blue "未读" label, read items a normal title and a gray
 * "已读"; the title view's tag holds the row's NotificationModel.
 */
package com.la.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.la.R;
import com.la.model.NotificationModel;
import com.la.util.DateUtil;

import java.util.ArrayList;

/**
 * 消息列表适配器：标题、时间、已读/未读
 */
public class NotificationAdapter extends DataAdapter<NotificationModel> {

	private LayoutInflater inflater;
	private Context mContext;

	public NotificationAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		// Starting with an empty, non-null list makes getCount return 0 before any load, and it
		// means a first setData with isRefresh false appends to this list instead of replacing it.
		this.datas = new ArrayList<NotificationModel>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notification_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.state = (TextView) convertView.findViewById(R.id.read_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationModel noti = datas.get(position);
		holder.title.setTag(noti);
		holder.title.setText(noti.getTitle());
		holder.time.setText(DateUtil.dateToString(noti.getCreatedTime()));
		// Both branches set typeface, text and color, so a recycled row never keeps the other
		// state's styling.
		if (noti.getIsRead()) {
			holder.title.setTypeface(Typeface.DEFAULT);
			holder.state.setText("已读");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.gray));
		} else {
			holder.title.setTypeface(Typeface.DEFAULT_BOLD);
			holder.state.setText("未读");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.blue));
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView state;
	}
}
