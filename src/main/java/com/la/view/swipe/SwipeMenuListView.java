/*
 * Lets rows be dragged left to reveal a menu. MenuAdapter wraps the caller's adapter so that each
 * row is a SwipeRow, holding the adapter's view and a horizontal menu laid out just past its right
 * edge. Opening means scrolling the SwipeRow sideways. The touch methods share the down point, the
 * touched row and the single open row. onInterceptTouchEvent takes over a gesture once it turns
 * horizontal, and onTouchEvent then tracks the finger and snaps the row open or shut on release.
 */
package com.la.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.la.view.CustomListView;
import com.la.view.ListAdapterWrapper;

/**
 * 侧滑菜单列表：每行右侧放一份由 SwipeMenuCreator 建的菜单，向左滑动行露出菜单，
 * 点菜单项回调 OnMenuItemClickListener（position 为适配器中的位置）。
 */
public class SwipeMenuListView extends CustomListView {

	public interface OnMenuItemClickListener {
		/**
		 * @return true 保持菜单打开，false 收起
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	/**
	 * Where the current gesture went down, in list coordinates; isSwipe measures movement from
	 * here.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * The touched row's scroll at down time, so dragging a row that is already open continues from
	 * its open offset instead of jumping back to 0.
	 */
	private int mStartScroll;
	private SwipeRow mTouchRow;
	/**
	 * The single row left open after a release; a down on any other row closes it first.
	 */
	private SwipeRow mOpenRow;
	private boolean mSwiping;
	/**
	 * Set once this gesture's cancel has been sent to the base list, so it is sent only once.
	 */
	private boolean mSuperCancelled;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	protected SwipeMenuListView(Context context, AttributeSet attrs, boolean withEnd) {
		super(context, attrs, withEnd);
		// Sideways movement must exceed this many pixels before a drag counts as a swipe.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter clears the list instead of being wrapped in MenuAdapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * 点击第 position 行（适配器位置）菜单的第 index 项：回调 OnMenuItemClickListener，
	 * 它返回 false 时收起打开的菜单。菜单项的点击就是调用本方法。
	 *
	 * @return 监听者的返回值（无监听者时 false）
	 */
	public boolean performMenuItemClick(int position, int index) {
		SwipeMenu menu = null;
		// Searches the visible rows so the listener receives the very menu object that row shows.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SwipeRow && ((SwipeRow) child).position == position) {
				menu = ((SwipeRow) child).menu;
			}
		}
		// If no visible row has that position, the listener gets a newly built menu instead.
		if (menu == null) {
			menu = createMenu();
		}
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
		}
		if (!keepOpen) {
			// This closes whichever row is open, which need not be the row at position.
			closeOpenRow();
		}
		return keepOpen;
	}

	private SwipeMenu createMenu() {
		SwipeMenu menu = new SwipeMenu(getContext());
		if (mMenuCreator != null) {
			mMenuCreator.create(menu);
		}
		return menu;
	}

	private void closeOpenRow() {
		if (mOpenRow != null) {
			// Closing only resets the scroll; the row keeps its menu views.
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	/** 是否正在横向滑动某一行 */
	protected boolean isSwiping() {
		return mSwiping;
	}

	/**
	 * Maps a point to the visible SwipeRow under it; header or footer views that MenuAdapter did
	 * not wrap, rows without a menu, and points between rows give null, so none of them can be
	 * swiped.
	 */
	private SwipeRow rowAt(float x, float y) {
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(pos - getFirstVisiblePosition());
		if (child instanceof SwipeRow && ((SwipeRow) child).menuView != null) {
			return (SwipeRow) child;
		}
		return null;
	}

	/**
	 * Both touch methods call this on a down, so it may run twice for one gesture; the second run
	 * works out the same state.
	 */
	private void handleDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mSuperCancelled = false;
		mTouchRow = rowAt(mDownX, mDownY);
		// A down anywhere else, even on empty space, closes the open row; a down on the open row
		// keeps it, so it can be dragged shut.
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			closeOpenRow();
		}
		mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Worked case: with a slop of 16, dx = -30 and dy = 10 is a swipe, while dx = -30 and dy =
		// 40 stays a list scroll. A rightward drag also qualifies, but the scroll is then clamped
		// to 0.
		return mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && isSwipe(ev)) {
				// Returning true sends the rest of the gesture to this list's onTouchEvent, and
				// the child under the finger gets ACTION_CANCEL.
				mSwiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			handleDown(ev);
		} else if (!mSwiping && action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			mSwiping = true;
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		if (!mSuperCancelled) {
			// 横向滑动不再交给列表（不滚动、不算点击）
			mSuperCancelled = true;
			// The copy keeps the event's coordinates and time; only its action changes.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// mTouchRow is not null here, since mSwiping becomes true only after isSwipe, which
		// requires a touched row.
		int menuWidth = mTouchRow.menuView.getWidth();
		if (action == MotionEvent.ACTION_MOVE) {
			// Worked case: start scroll 0, menu width 200, down at x = 300; a move to x = 180
			// scrolls 120 and shows 120 px of menu, while a move to x = 350 gives -50, clamped to
			// 0.
			int scroll = mStartScroll + (int) (mDownX - ev.getX());
			mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// On release the row snaps. With a 200 px menu the threshold is 100: a scroll of 120
			// opens the row fully and makes it the open row, while 90 closes it.
			if (mTouchRow.getScrollX() > menuWidth / 2) {
				mTouchRow.scrollTo(menuWidth, 0);
				mOpenRow = mTouchRow;
			} else {
				mTouchRow.scrollTo(0, 0);
				if (mOpenRow == mTouchRow) {
					mOpenRow = null;
				}
			}
			mSwiping = false;
		}
		// Once the gesture is a swipe, every remaining event is consumed here.
		return true;
	}

	/** 一行：内容占满宽度，菜单紧贴在它右边，滚动行即露出菜单 */
	private class SwipeRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		/**
		 * The adapter position this row last showed; menu item listeners read it when clicked, so
		 * a recycled row reports its current position.
		 */
		int position;

		SwipeRow(Context context) {
			super(context);
		}

		/**
		 * Keeps the content at index 0, ahead of the menu, replacing any earlier content.
		 */
		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}

		/**
		 * MenuAdapter calls this only while the row has no menu, so a recycled row keeps the first
		 * menu it was given.
		 */
		void setMenu(SwipeMenu swipeMenu) {
			menu = swipeMenu;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				LinearLayout itemView = new LinearLayout(getContext());
				itemView.setOrientation(LinearLayout.VERTICAL);
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0) {
					ImageView icon = new ImageView(getContext());
					icon.setImageResource(item.getIcon());
					itemView.addView(icon);
				}
				if (item.getTitle() != null) {
					TextView title = new TextView(getContext());
					title.setText(item.getTitle());
					title.setGravity(Gravity.CENTER);
					title.setTextColor(item.getTitleColor());
					if (item.getTitleSize() > 0) {
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
					}
					itemView.addView(title);
				}
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performMenuItemClick(position, index);
					}
				});
				// Each item takes its own width and the row's full height.
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The row takes the full width offered; the content is measured at exactly that width,
			// and at its own fixed height when its layout params give one.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				int heightSpec = lp != null && lp.height >= 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: heightMeasureSpec;
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
				height = content.getMeasuredHeight();
			}
			if (menuView != null) {
				// The menu is measured at its natural width, its item widths added up, and at
				// exactly the content's height.
				menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			// The measured width leaves the menu out; the menu sits outside the row's bounds until
			// scrolling reveals it.
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			if (content != null) {
				content.layout(0, 0, width, height);
			}
			if (menuView != null) {
				// Worked case: in a 480 px row with a 200 px menu, the menu spans 480 to 680 and
				// is fully shown at scrollX 200.
				menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
			}
		}
	}

	private class MenuAdapter extends ListAdapterWrapper<ListAdapter> {

		MenuAdapter(ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView
					: new SwipeRow(parent.getContext());
			// Passes the previous content as convert view and replaces it only when the adapter
			// returns a different view.
			View content = mAdapter.getView(position, row.content, parent);
			if (content != row.content) {
				row.setContent(content);
			}
			// A row gets a menu only while a creator is set; a row built before setMenuCreator
			// gains one on its next getView.
			if (row.menu == null && mMenuCreator != null) {
				row.setMenu(createMenu());
			}
			// Updated on every bind, so clicks on a recycled row match its new position.
			row.position = position;
			// 复用的行总是收起的
			row.scrollTo(0, 0);
			// A row bound again now shows another position, so it can no longer count as the open
			// row.
			if (mOpenRow == row) {
				mOpenRow = null;
			}
			return row;
		}
	}
}
