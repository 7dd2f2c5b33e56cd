/*
 * Lists saved search words, read once at construction from a SharedPreferences entry that holds a
 * comma-joined string; the preferences file name and the key are the same string. The public
 * constructor uses "search_history" and subclasses pass their own key; each row is a single
 * TextView.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.R;
import com.la.model.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：读 LessonSearch 存下的 search_history（逗号连接）
 */
public class HistorySearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchAutoData> datas = new ArrayList<SearchAutoData>();

	public HistorySearchAdapter(Context context, View.OnClickListener listener) {
		this(context, "search_history");
	}

	/**
	 * @param key
	 *            SharedPreferences 的文件名，也是键名
	 */
	protected HistorySearchAdapter(Context context, String key) {
		inflater = LayoutInflater.from(context);
		// A missing entry reads as an empty string, which splits into one empty piece and so gives
		// no rows.
		String words = context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
		for (String word : words.split(",")) {
			// Blank pieces, such as those from "a,,b" or a trailing comma, are skipped; kept words
			// are stored untrimmed.
			if (word.trim().length() > 0) {
				SearchAutoData data = new SearchAutoData();
				data.setContent(word);
				datas.add(data);
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size();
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
		// The inflated row's root view is cast to TextView when binding, so the row layout must be
		// a bare TextView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lesson_search_item, parent, false);
		}
		((TextView) convertView).setText(datas.get(position).getContent());
		return convertView;
	}
}
