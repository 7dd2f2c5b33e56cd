/*
 * Wraps a grouped adapter so that each row the list shows is a vertical container with an optional
 * group header above the adapter's row view. For each position, getView decides whether the row
 * starts a group and asks the adapter for the header and the row view, passing the container's
 * previous children as convert views. It swaps a child only when the adapter returns a different
 * view, so recycled containers keep their header and hide it in rows that need none.
 */
package com.la.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.la.view.ListAdapterWrapper;

/**
 * 分组列表：每组第一行的上方显示该组的头（adapter.getHeaderView）。
 * 每一行是一个竖直的 LinearLayout，里面依次是组头（若有）和适配器的行视图；
 * 点击/长按监听收到的就是这个行容器和 ListView 的位置（含 addHeaderView 加的列表头）。
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		// A null adapter clears the list instead of being wrapped.
		super.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
	}

	/** 行容器：组头 + 行视图 */
	private static class SectionRow extends LinearLayout {
		View header;
		View item;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private static class SectionAdapter extends ListAdapterWrapper<StickyListHeadersAdapter> {

		SectionAdapter(StickyListHeadersAdapter adapter) {
			super(adapter);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(parent.getContext());
			// Worked case: with header ids 5, 5, 7, positions 0 and 2 show a header, and position
			// 1 hides any header its recycled container still holds.
			boolean first = position == 0
					|| mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
			if (first) {
				View header = mAdapter.getHeaderView(position, row.header, parent);
				if (header != row.header) {
					if (row.header != null) {
						row.removeView(row.header);
					}
					// A view still inside another row container must leave it first, because
					// addView throws for a child that already has a parent.
					detach(header);
					row.addView(header, 0);
					row.header = header;
				}
				header.setVisibility(View.VISIBLE);
			} else if (row.header != null) {
				// 组内其余行不显示组头，组头留在容器里供复用
				row.header.setVisibility(View.GONE);
			}
			View item = mAdapter.getView(position, row.item, parent);
			if (item != row.item) {
				if (row.item != null) {
					row.removeView(row.item);
				}
				detach(item);
				row.addView(item);
				row.item = item;
			}
			return row;
		}

		private static void detach(View v) {
			if (v.getParent() instanceof SectionRow) {
				((SectionRow) v.getParent()).removeView(v);
			}
		}
	}
}
