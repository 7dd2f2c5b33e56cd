/*
 * An image view that passes its measured width and height to one optional listener after each
 * measure pass.
 */
package com.la.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 每次测量后把测得的宽高告诉监听者的 ImageView。
 */
public class CustomImageView extends ImageView {

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	private OnMeasureListener onMeasureListener;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The listener runs after super.onMeasure, so getMeasuredWidth and getMeasuredHeight
		// already hold this pass's values; with no listener, measuring works as in a plain
		// ImageView.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
