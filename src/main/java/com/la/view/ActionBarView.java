/*
 * Title bar that builds its four children in code: a left icon, a centred single-line title, and a
 * right-hand group holding a text button followed by an icon button. Every child starts hidden.
 * Each setter fills one child, makes it visible and wraps the caller's listener, so a null
 * listener leaves clicks doing nothing. Calling a setter again replaces the text, image and
 * listener rather than adding to them.
 */
package com.la.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧图标、居中标题、右侧文字按钮、右侧图标按钮。子控件在代码中创建，未设置的部分不显示。
 */
public class ActionBarView extends RelativeLayout {

	/**
	 * There is one single-method listener type per clickable child, and all three share the same
	 * signature.
	 */
	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightImageButtonClickListener {
		void onClick(View button);
	}

	private ImageView mLeftImg;
	private TextView mTitle;
	private Button mRightButton;
	private ImageButton mRightImageButton;

	public ActionBarView(Context context) {
		this(context, null);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A horizontal padding of 10 dp is shared by the left icon and both right buttons.
		int pad = dp(10);

		mLeftImg = new ImageView(context);
		mLeftImg.setPadding(pad, 0, pad, 0);
		mLeftImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftImg.setVisibility(View.GONE);
		// The left icon is 48 dp wide, spans the full bar height and is pinned to the left edge.
		LayoutParams lp = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(mLeftImg, lp);

		LinearLayout right = new LinearLayout(context);
		right.setOrientation(LinearLayout.HORIZONTAL);
		// The group wraps its content, and GONE children take no space, so it is only as wide as
		// the visible buttons.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(right, lp);

		mRightButton = new Button(context);
		mRightButton.setBackgroundColor(Color.TRANSPARENT);
		mRightButton.setTextColor(Color.WHITE);
		mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mRightButton.setPadding(pad, 0, pad, 0);
		mRightButton.setVisibility(View.GONE);
		right.addView(mRightButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mRightImageButton = new ImageButton(context);
		mRightImageButton.setBackgroundColor(Color.TRANSPARENT);
		mRightImageButton.setPadding(pad, 0, pad, 0);
		mRightImageButton.setVisibility(View.GONE);
		right.addView(mRightImageButton, new LinearLayout.LayoutParams(dp(48),
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Added last, so it is drawn above the other children where they overlap.
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		mTitle.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// The 56 dp side margins keep a long title clear of the 48 dp icon slots; being
		// single-line, the title does not grow taller.
		lp.leftMargin = dp(56);
		lp.rightMargin = dp(56);
		addView(mTitle, lp);
	}

	private int dp(int v) {
		// Rounds to the nearest pixel the same way as DensityUtil.dip2px: 10 at density 1.5 gives
		// 15 + 0.5, truncated to 15.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setLeftImg(int res, final OnLeftButtonClickListener listener) {
		mLeftImg.setImageResource(res);
		mLeftImg.setVisibility(View.VISIBLE);
		mLeftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the icon is still shown, but tapping it does nothing.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setRightButton(String text, final OnRightButtonClickListener listener) {
		mRightButton.setText(text);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * @param unused 调用方均传 0
	 */
	public void setRightImageButton(int unused, int res, final OnRightImageButtonClickListener listener) {
		// Only the resource and listener are used; the first argument has no effect.
		mRightImageButton.setImageResource(res);
		mRightImageButton.setVisibility(View.VISIBLE);
		mRightImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
