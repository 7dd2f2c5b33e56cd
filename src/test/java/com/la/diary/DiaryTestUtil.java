package com.la.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/** Small view lookups shared by the group and diary tests. */
final class DiaryTestUtil {

	private DiaryTestUtil() {
	}

	/** First visible descendant of the given type (e.g. the action bar's right button). */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Adapter position (headers included) of the first item matching, or -1. */
	static int position(AbsListView list, Matcher m) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (m.matches(a.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a row the way the list reports it: the row view built by the list's adapter. */
	static void clickRow(AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	interface Matcher {
		boolean matches(Object item);
	}
}
