/*
 * RelativeLayout subclass that adds nothing beyond its two constructors; the one-argument form
 * passes null attributes.
 */
package com.la.view.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * ClipImage 声明的布局类型；截图界面不用它。
 */
public class ClipImageLayout extends RelativeLayout {

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
