/*
 * Holds how one menu item looks; SwipeMenuListView reads it when it builds a row's menu. There, an
 * icon of 0 means no image and a null title means no text. A title size of 0 or less keeps the
 * default text size, and the width becomes the item's fixed layout width in pixels.
 */
package com.la.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、宽度（像素）、图标、文字。
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable background;
	private int width;
	private int icon;
	private String title;
	private int titleColor;
	private int titleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
}
