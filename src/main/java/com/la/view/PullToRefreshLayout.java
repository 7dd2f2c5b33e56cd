/*
 * RelativeLayout that turns a downward drag on its content child into pull-to-refresh.
 * onInterceptTouchEvent claims the touches once the finger passes the touch slop downward while
 * the content cannot scroll up; onTouchEvent then slides the content and header together through
 * setPull. State runs INIT, PULLING, REFRESHING, then DONE through refreshFinish, and returns to
 * INIT after a delay. No touches are intercepted while in REFRESHING or DONE.
 */
package com.la.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 包住一个内容视图（列表）的下拉刷新布局：内容在顶部时向下拖动露出刷新头，拖过头部高度松开即 onRefresh，
 * refreshFinish 显示结果后收起。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private OnRefreshListener mListener;
	private TextView mHeadView;
	private int mHeadHeight;
	private int mTouchSlop;
	private int mState = INIT;
	private float mDownY;
	private float mPull;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeadView = new TextView(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.setTextColor(Color.GRAY);
		mHeadView.setText("下拉刷新");
		// The header starts invisible at the top; setPull slides it down from one header height
		// above.
		mHeadView.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight);
		lp.addRule(ALIGN_PARENT_TOP);
		addView(mHeadView, lp);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新：0 成功，1 失败；显示结果片刻后收起刷新头。
	 */
	public void refreshFinish(int refreshResult) {
		// When called outside a refresh, it just resets to INIT with the content back at zero
		// offset.
		if (mState != REFRESHING) {
			setPull(0);
			mState = INIT;
			return;
		}
		mState = DONE;
		mHeadView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The state check skips the reset if refreshFinish or a new gesture has already
				// changed the state during the 800 ms delay.
				if (mState == DONE) {
					mState = INIT;
					setPull(0);
				}
			}
		}, 800);
	}

	/**
	 * The content is the first child that is not the header, so the header added in the
	 * constructor is skipped.
	 */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mHeadView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean contentAtTop() {
		View content = getContent();
		return content != null && !content.canScrollVertically(-1);
	}

	private void setPull(float pull) {
		mPull = pull;
		View content = getContent();
		if (content != null) {
			// Translation moves the content and header without re-layout; e.g. a pull of 120 with
			// a 100 px header puts the header's top at +20.
			content.setTranslationY(pull);
		}
		mHeadView.setTranslationY(pull - mHeadHeight);
		mHeadView.setVisibility(pull > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListener == null || mState == REFRESHING || mState == DONE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && contentAtTop()) {
				mState = PULLING;
				// The origin is reset to the point of interception, so the pull starts from zero
				// instead of jumping by the slop.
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
			// Uses half the finger travel, clamped at zero so dragging above the start point
			// cannot push the content up.
			float pull = Math.max(0, (ev.getY() - mDownY) / 2);
			mHeadView.setText(pull >= mHeadHeight ? "释放立即刷新" : "下拉刷新");
			setPull(pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull >= mHeadHeight) {
				mState = REFRESHING;
				mHeadView.setText("正在刷新…");
				setPull(mHeadHeight);
				mListener.onRefresh(this);
			} else {
				mState = INIT;
				setPull(0);
			}
			break;
		}
		return true;
	}
}
