/*
 * PullToRefreshBase wrapping a plain ListView that also loads more when an idle scroll ends on the
 * last position. This view is registered as the list's scroll listener. onPullUpToRefresh is sent
 * once and then blocked by mLoadingMore until onPullUpRefreshComplete. A text footer is added or
 * removed together with scroll loading and shows whether more data exists.
 */
package com.la.view.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView；滚动加载打开时，空闲时滚到末尾即 onPullUpToRefresh（还有更多数据时）。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private WeLoadingLayout mLoadingView;
	private TextView mFooterView;
	private boolean mFooterAdded;
	private boolean mHasMoreData = true;
	private boolean mLoadingMore;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mRefreshableView already exists here because the base constructor created it.
		mRefreshableView.setOnScrollListener(this);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setText("加载中…");
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are not passed on, so this layout's XML attributes do not reach the inner list.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** 刷新时显示的加载视图 */
	public void setImageView(WeLoadingLayout loadingView) {
		mLoadingView = loadingView;
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		// The mFooterAdded flag keeps repeated calls from adding or removing the footer twice.
		if (scrollLoadEnabled && !mFooterAdded) {
			mRefreshableView.addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		} else if (!scrollLoadEnabled && mFooterAdded) {
			mRefreshableView.removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		mFooterView.setText(hasMoreData ? "加载中…" : "没有更多了");
	}

	@Override
	public void onPullUpRefreshComplete() {
		mLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Either load flag enables this check; the last position includes the footer when it is
		// present.
		if ((mScrollLoadEnabled || mPullLoadEnabled) && mHasMoreData && !mLoadingMore
				&& mRefreshListener != null && scrollState == SCROLL_STATE_IDLE
				&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
			mLoadingMore = true;
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
