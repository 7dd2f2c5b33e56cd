/*
 * Same list as the search history, but read from the "hot_history" preferences file and key.
 */
package com.la.adapter;

import android.content.Context;
import android.view.View;

/**
 * 热门搜索：读 LessonSearch 存下的 hot_history（逗号连接）
 */
public class HotSearchAdapter extends HistorySearchAdapter {

	public HotSearchAdapter(Context context, View.OnClickListener listener) {
		super(context, "hot_history");
	}
}
