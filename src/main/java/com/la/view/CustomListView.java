/*
 * ListView with an optional pull-down refresh header and a load-more footer, driven by a state
 * machine in onTouchEvent and by the scroll listener it installs on itself. The header is hidden
 * by a negative top padding equal to its height, and updateHead reveals it as the finger drags.
 * The footer calls startLoadMore when clicked or when an idle scroll ends on the last row. Callers
 * must call onRefreshComplete and onLoadMoreComplete, because mState stays REFRESHING and mLoading
 * stays true until then.
 */
package com.la.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的列表。
 * 下拉：列表在顶部时向下拖动出现刷新头，拖过头部高度后松开触发 onRefresh，onRefreshComplete 收起。
 * 加载更多：canLoadMore 时点击底部 mEndRootView，或空闲时滚动到底部，触发一次 onLoadMore，直到 onLoadMoreComplete。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Header states: DONE is idle, PULL_TO_REFRESH means dragged less than the header height,
	 * RELEASE_TO_REFRESH means dragged at least that far, and REFRESHING waits for
	 * onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	/** 加载更多的底部视图（隐藏时不占高度） */
	public View mEndRootView;
	public TextView mEndLoadTipsTextView;

	private LinearLayout mHeadView;
	private TextView mHeadTipsTextView;
	private int mHeadHeight;
	private boolean mHeadAdded;
	private boolean mEndAdded;

	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	/**
	 * True from startLoadMore until onLoadMoreComplete, which blocks repeated onLoadMore calls.
	 */
	private boolean mLoading;
	private int mState = DONE;
	/**
	 * Set when the gesture began, or later arrived, with the first row visible, so mStartX and
	 * mStartY are a valid origin for measuring the pull.
	 */
	private boolean mRecording;
	private float mStartY;
	private float mStartX;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}

	/**
	 * @param withEnd 是否一开始就加上加载更多的底部视图
	 */
	protected CustomListView(Context context, AttributeSet attrs, boolean withEnd) {
		super(context, attrs);
		init(context, withEnd);
	}

	private void init(Context context, boolean withEnd) {
		float density = context.getResources().getDisplayMetrics().density;
		// 50 dp rounded to pixels, used as both the header height and the footer row height; e.g.
		// density 2 gives 100 px.
		mHeadHeight = (int) (50 * density + 0.5f);

		mHeadView = new LinearLayout(context);
		mHeadTipsTextView = new TextView(context);
		mHeadTipsTextView.setGravity(Gravity.CENTER);
		mHeadTipsTextView.setTextColor(Color.GRAY);
		mHeadTipsTextView.setText("下拉刷新");
		mHeadView.addView(mHeadTipsTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeadHeight));
		// A negative top padding equal to the height pushes the header text out of view until
		// updateHead reveals it.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);

		LinearLayout end = new LinearLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 列表里隐藏的行仍会被测量，隐藏时按 0 高度处理
				if (getVisibility() == View.GONE) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		};
		end.setGravity(Gravity.CENTER);
		mEndLoadTipsTextView = new TextView(context);
		mEndLoadTipsTextView.setGravity(Gravity.CENTER);
		mEndLoadTipsTextView.setTextColor(Color.GRAY);
		mEndLoadTipsTextView.setText("加载更多");
		end.addView(mEndLoadTipsTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeadHeight));
		end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mEndRootView = end;
		if (withEnd) {
			addFooterView(mEndRootView, null, false);
			mEndAdded = true;
		}

		// The list is its own scroll listener for load-more; calling setOnScrollListener later
		// would replace it and stop scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
		// The header is added once and never removed; turning refresh off only stops onTouchEvent
		// from acting on it.
		if (canRefresh && !mHeadAdded) {
			addHeaderView(mHeadView, null, false);
			mHeadAdded = true;
		}
	}

	/**
	 * 打开时底部视图恢复为可点的"加载更多"（已被移除则重新加上）。
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			if (!mEndAdded) {
				addFooterView(mEndRootView, null, false);
				mEndAdded = true;
			}
			mEndLoadTipsTextView.setText("加载更多");
			mEndRootView.setClickable(true);
		}
	}

	@Override
	public boolean removeFooterView(View v) {
		boolean removed = super.removeFooterView(v);
		// Keeps mEndAdded in step so that setCanLoadMore can add the footer back after a caller
		// removes it.
		if (removed && v == mEndRootView) {
			mEndAdded = false;
		}
		return removed;
	}

	public void onRefreshComplete() {
		mState = DONE;
		// Collapses the header fully by restoring the negative padding.
		updateHead(0);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mEndLoadTipsTextView.setText("加载更多");
	}

	private void startLoadMore() {
		// A load does not start while a refresh is in progress or while another load is pending.
		if (!mCanLoadMore || mLoading || mState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		mEndLoadTipsTextView.setText("加载中…");
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last adapter position on screen; that count includes
		// the footer.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh && mHeadAdded && mRefreshListener != null && mState != REFRESHING
				&& !isSwiping()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a gesture that starts with the first row visible records an origin here;
				// otherwise MOVE starts recording once the list is back at the top.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				mStartX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
					mStartX = ev.getX();
				}
				if (mRecording) {
					// Dividing by RATIO halves the drag; e.g. a 240 px finger move with a 100 px
					// header gives a pull of 120, so the state becomes RELEASE_TO_REFRESH.
					int pull = (int) ((ev.getY() - mStartY) / RATIO);
					// 横向为主的移动不当作下拉（留给侧滑菜单等）
					if (pull > 0 && getFirstVisiblePosition() == 0 && (mState != DONE
							|| ev.getY() - mStartY > Math.abs(ev.getX() - mStartX))) {
						mState = pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						updateHead(pull);
						// Pinning the selection at row 0 and consuming the event keeps the list
						// from scrolling while the header is pulled.
						setSelection(0);
						return true;
					} else if (mState != DONE) {
						mState = DONE;
						updateHead(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				if (mState == RELEASE_TO_REFRESH || mState == PULL_TO_REFRESH) {
					if (mState == RELEASE_TO_REFRESH) {
						mState = REFRESHING;
						updateHead(mHeadHeight);
						mRefreshListener.onRefresh();
					} else {
						mState = DONE;
						updateHead(0);
					}
					// 下拉手势不再当作点击交给列表
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 子类正在横向滑动某一行时不处理下拉 */
	protected boolean isSwiping() {
		return false;
	}

	/** 按状态更新刷新头的文字，shown 为露出的高度 */
	private void updateHead(int shown) {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mHeadTipsTextView.setText("释放立即刷新");
			break;
		case REFRESHING:
			mHeadTipsTextView.setText("正在刷新…");
			break;
		default:
			mHeadTipsTextView.setText("下拉刷新");
			break;
		}
		mHeadView.setPadding(0, shown - mHeadHeight, 0, 0);
	}
}
