/*
 * Builds and shows popups over an activity: three copy/delete menus, a share sheet and a sheet
 * with one or two choices. One lazily made instance keeps the last popup in popupWindow, and each
 * call replaces it. The tap and cancel handlers dismiss through that field, so they act on the
 * most recently built popup. Button clicks go to the caller's listener, and the popup is returned
 * so the caller can dismiss it.
 */
package com.la.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.la.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PopupwindowHelper {

	protected PopupWindow popupWindow;
	private static PopupwindowHelper popupwindowHelper;
	public static PopupwindowHelper getPopupwindowHelper() {
		if (popupwindowHelper == null) {
			popupwindowHelper = new PopupwindowHelper();

		}
		return popupwindowHelper;
	}

	private View layout;

	/**
	 * Centred full-width menu. isShowDel shows or hides the delete button and the no image
	 * together. The activity is dimmed while the menu is open.
	 */
	public PopupWindow creatPicPopupWindow(Context mContext, final Activity ac,
			View v, boolean isShowDel, OnClickListener clickListener) {
		layout = LayoutInflater.from(mContext).inflate(R.layout.diary_pop, null);
		final WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
		popupWindow = new PopupWindow(layout, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		Button btn_copy = (Button) layout.findViewById(R.id.btn_copy);
		Button btn_del = (Button) layout.findViewById(R.id.btn_del);
		ImageView no=(ImageView) layout.findViewById(R.id.no);
		if (isShowDel) {
			btn_del.setVisibility(View.VISIBLE);
			no.setVisibility(View.VISIBLE);
		} else {
			btn_del.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		}
		btn_copy.setOnClickListener(clickListener);
		btn_del.setOnClickListener(clickListener);
		// A non-null background, here a transparent colour, lets touches outside the popup dismiss
		// it.
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		// lp is the activity window's own attributes. Setting alpha 0.4 and applying them dims the
		// whole activity until the dismiss listener restores 1.
		lp.alpha = 0.4f;
		ac.getWindow().setAttributes(lp);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of diary_pop dismisses the menu. With that top at 600px,
				// a release at y=200 dismisses and one at y=700 does not. Returning false lets the
				// touch still reach the buttons.
				int height = layout.findViewById(R.id.diary_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		popupWindow.showAtLocation(ac.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
				lp.alpha = 1f;
				ac.getWindow().setAttributes(lp);
			}
		});
		return popupWindow;
	}
	
	
	
	/**
	 * Small menu anchored to view. The view turns gray while the menu is open and white once it is
	 * dismissed.
	 */
	public PopupWindow creatPopupWindow(Context mContext,final View view,boolean isCanDel,OnClickListener onClickListener){
		layout = LayoutInflater.from(mContext).inflate(R.layout.diary_my_pop,
				null);
		// The height is fixed at 56dp here, so getHeight in showAsDropDown is known before layout.
		popupWindow=new PopupWindow(layout, LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(mContext, 56));
		popupWindow.setFocusable(true);
		popupWindow.setFocusable(true);
		Button btn_copy=(Button) layout.findViewById(R.id.btn_copy);
		Button btn_del=(Button) layout.findViewById(R.id.btn_del);
		ImageView no=(ImageView) layout.findViewById(R.id.no);
		if(isCanDel){
			btn_del.setVisibility(View.VISIBLE);
			no.setVisibility(View.VISIBLE);
		}else{
			btn_del.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		}
		btn_copy.setOnClickListener(onClickListener);
		btn_del.setOnClickListener(onClickListener);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),(Bitmap) null));
		// A y offset of minus the anchor height plus the popup height lifts the popup so its
		// bottom meets the anchor's top. The x offset of half the width starts it at the anchor's
		// middle.
		popupWindow.showAsDropDown(view, view.getWidth()/2, -(view.getHeight()+popupWindow.getHeight()));
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The view is always set to white here, whatever background it had before.
				view.setBackgroundResource(R.color.white);
			}
		});
		view.setBackgroundResource(R.color.gray);
		return popupWindow;
		
	}
	

	/**
	 * Same as creatPicPopupWindow, but it also marks v gray while open and sets it to gray_bg on
	 * dismiss.
	 */
	public PopupWindow creatPicPopupWindow2(Context mContext, final Activity ac,
			final View v, boolean isShowDel, OnClickListener clickListener) {
		layout = LayoutInflater.from(mContext).inflate(R.layout.diary_pop, null);
		final WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
		popupWindow = new PopupWindow(layout, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		Button btn_copy = (Button) layout.findViewById(R.id.btn_copy);
		Button btn_del = (Button) layout.findViewById(R.id.btn_del);
		ImageView no=(ImageView) layout.findViewById(R.id.no);
		if (isShowDel) {
			btn_del.setVisibility(View.VISIBLE);
			no.setVisibility(View.VISIBLE);
		} else {
			btn_del.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		}
		btn_copy.setOnClickListener(clickListener);
		btn_del.setOnClickListener(clickListener);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		lp.alpha = 0.4f;
		ac.getWindow().setAttributes(lp);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = layout.findViewById(R.id.diary_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		popupWindow.showAtLocation(ac.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
				lp.alpha = 1f;
				ac.getWindow().setAttributes(lp);
				v.setBackgroundResource(R.color.gray_bg);
			}
		});
		v.setBackgroundResource(R.color.gray);
		return popupWindow;
	}
	/**
	 * Bottom sheet with two share icons sent to itemsOnClick, and a cancel button that dismisses
	 * it.
	 */
	public PopupWindow selectSharePopupWindow(final Activity context,
			OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.share_selcect, null);
		popupWindow = new PopupWindow(mMenuView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ImageView share_wchat = (ImageView) mMenuView
				.findViewById(R.id.share_wechat);
		ImageView share_wecht_friend = (ImageView) mMenuView
				.findViewById(R.id.share_wechat_moments);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		share_wchat.setOnClickListener(itemsOnClick);
		share_wecht_friend.setOnClickListener(itemsOnClick);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// An ARGB colour with alpha 0xb0, a mostly opaque black shade behind the sheet.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The top of pop_layout is read at each touch, once the popup is laid out, and is used
		// as the tap-to-dismiss limit.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		return popupWindow;
	}

	/**
	 * strs[0] labels btn1, and btn2 shows only when strs has a second entry. Entries after the
	 * second are ignored. An empty strs throws at strs[0].
	 */
	public PopupWindow choosePop(final Activity context,
			OnClickListener itemsOnClick,String... strs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.choose_pop, null);
		popupWindow = new PopupWindow(mMenuView,  android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		Button btn1=(Button) mMenuView.findViewById(R.id.btn1);
		Button btn2=(Button) mMenuView.findViewById(R.id.btn2);
		Button btn_cancel=(Button) mMenuView.findViewById(R.id.canle);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btn1.setOnClickListener(itemsOnClick);
		btn1.setText(strs[0]);
		if (strs.length > 1) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(itemsOnClick);
			btn2.setText(strs[1]);
		} else {
			btn2.setVisibility(View.GONE);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses the same tap-to-dismiss rule as the share sheet, bounded by the top of
				// pic_pop.
				int height = v.findViewById(R.id.pic_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		return popupWindow;
	}
}
