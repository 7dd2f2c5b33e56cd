package com.la.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.la.R;

import org.robolectric.shadows.ShadowToast;

/** Small screen helpers for the account tests. */
public final class Ui {

	private Ui() {
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The title bar's left image (back / 个人中心). */
	static void titleLeft(Activity a) {
		((ViewGroup) a.findViewById(R.id.title)).getChildAt(0).performClick();
	}

	/** The title bar's right text button (保存, 提交, 确定 ...). */
	public static void titleRight(Activity a) {
		View right = ((ViewGroup) a.findViewById(R.id.title)).getChildAt(1);
		((ViewGroup) right).getChildAt(0).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
