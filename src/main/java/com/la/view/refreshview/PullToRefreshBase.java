/*
 * Vertical LinearLayout with a header TextView above a refreshable child. Subclasses create that
 * child in createRefreshableView, which this constructor calls before any subclass field
 * initialisers run. Pulling grows the header's height through setPull, and re-layout pushes the
 * child down. onInterceptTouchEvent claims the gesture once the finger moves down past the touch
 * slop while isReadyForPullDown holds; onTouchEvent then tracks the pull and, on release, either
 * starts a refresh or collapses the header. onPullDownRefreshComplete ends a refresh.
 */
package com.la.view.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器：上方一个刷新头，下方是可刷新的视图（由子类创建）。
 * 可刷新视图在顶部时向下拖动露出刷新头，拖过头部高度松开即 onPullDownToRefresh，onPullDownRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int INIT = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;

	/**
	 * Created once in the constructor; weight 1 makes it fill the space below the header.
	 */
	protected T mRefreshableView;
	protected OnRefreshListener<T> mRefreshListener;
	protected boolean mPullLoadEnabled;
	protected boolean mScrollLoadEnabled;

	private TextView mHeadView;
	private int mHeadHeight;
	private int mTouchSlop;
	private int mState = INIT;
	private float mDownY;
	/**
	 * Current header height in pixels: 0 when collapsed, mHeadHeight while refreshing.
	 */
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeadHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeadView = new TextView(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.setTextColor(Color.GRAY);
		mHeadView.setText("下拉刷新");
		// A height of 0 hides the header until a pull sets it.
		addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 刷新开始/结束时调用，子类用来显示加载状态 */
	protected void onRefreshingChanged(boolean refreshing) {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void onPullDownRefreshComplete() {
		// onRefreshingChanged(false) is sent only after a real refresh, matching the true sent
		// when the refresh started.
		if (mState == REFRESHING) {
			onRefreshingChanged(false);
		}
		mState = INIT;
		setPull(0);
	}

	public void onPullUpRefreshComplete() {
	}

	private void setPull(int pull) {
		mPull = pull;
		LayoutParams lp = (LayoutParams) mHeadView.getLayoutParams();
		lp.height = pull;
		mHeadView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a listener there is no pulling at all, and a refresh in progress blocks a new
		// pull.
		if (mRefreshListener == null || mState == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
				mState = PULLING;
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != PULLING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel since interception, truncated to whole pixels; e.g. a 250 px
			// drag gives 125, which is past a 100 px header.
			int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			mHeadView.setText(pull >= mHeadHeight ? "释放立即刷新" : "下拉刷新");
			setPull(pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull >= mHeadHeight) {
				mState = REFRESHING;
				mHeadView.setText("正在刷新…");
				setPull(mHeadHeight);
				onRefreshingChanged(true);
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mState = INIT;
				setPull(0);
			}
			break;
		}
		return true;
	}
}
