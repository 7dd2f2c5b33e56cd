/*
 * Builds the swipe-menu list through the three-argument constructor with withEnd set to true;
 * everything else is inherited.
 */
package com.la.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 侧滑菜单列表加上 CustomListView 的下拉刷新、加载更多（OnRefreshListener、OnLoadMoreListener、
 * mEndRootView 等都继承自 CustomListView）。横向滑动一行时不触发下拉。
 */
public class SwipeLoadListView extends SwipeMenuListView {

	public SwipeLoadListView(Context context) {
		this(context, null);
	}

	public SwipeLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}
}
