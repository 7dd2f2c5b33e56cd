/*
 * Holds a list adapter's items in datas: setData replaces them on refresh or first load and
 * otherwise appends a page, then notifies the view, and getCount treats a missing list as empty.
 */
package com.la.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的数据部分：datas 的替换（刷新）与追加（加载更多）
 */
public abstract class DataAdapter<T> extends BaseAdapter {

	public List<T> datas;

	/**
	 * isRefresh 为 true 或还没有数据时替换，否则追加
	 */
	public void setData(List<T> list, boolean isRefresh) {
		if (isRefresh || datas == null) {
			// A null list on replace becomes an empty list, so later appends have a list to add
			// to.
			datas = list == null ? new ArrayList<T>() : list;
		} else if (list != null) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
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
}
