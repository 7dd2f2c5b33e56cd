/*
 * CustomListView that shows a caller-supplied label once a given header view has fully scrolled
 * off the top. It checks on each onScroll call, which it receives as its own scroll listener, and
 * changes the label's visibility only when the result changes.
 */
package com.la.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 带加载更多的列表（同 CustomListView），另外在列表头滚出顶部后显示一个悬浮标签。
 */
public class TopCustomListView extends CustomListView {

	private View mFlowHeader;
	private TextView mFlowView;

	public TopCustomListView(Context context) {
		super(context);
	}

	public TopCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * header 完全滚出列表顶部时显示 floatView，否则隐藏。
	 */
	public void listenerFlowViewScrollState(View header, TextView floatView) {
		mFlowHeader = header;
		mFlowView = floatView;
		mFlowView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mFlowHeader == null || mFlowView == null || getChildCount() == 0) {
			return;
		}
		boolean headerOff;
		// While the header is still an attached child of this list, its bottom edge shows whether
		// it lies entirely above the top.
		if (mFlowHeader.getParent() == this) {
			headerOff = mFlowHeader.getBottom() <= 0;
		} else {
			// 列表头已不在可见行中：在它之后的行位于顶部即为滚出
			headerOff = firstVisibleItem > 0;
		}
		int visibility = headerOff ? View.VISIBLE : View.GONE;
		if (mFlowView.getVisibility() != visibility) {
			mFlowView.setVisibility(visibility);
		}
	}
}
