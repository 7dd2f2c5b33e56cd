/*
 * Keeps one row's items in the order they were added; getMenuItems returns the list itself, so
 * changes made through it reach the menu.
 */
package com.la.view.swipe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * 一行的侧滑菜单：按加入顺序排列的菜单项，序号即 onMenuItemClick 的 index。
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
