/*
 * Header ids are compared only between neighbouring positions, so equal ids that are not next to
 * each other still start separate groups.
 */
package com.la.view.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：相邻行 getHeaderId 不同处开始新的一组，组的第一行上方显示 getHeaderView。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
