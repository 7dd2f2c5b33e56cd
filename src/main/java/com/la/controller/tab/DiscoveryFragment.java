/*
 * Discovery tab with four entry rows and a badge for the stored aite message count. Each row opens
 * its screen for a logged-in user, or shows a toast and opens login otherwise. onActivityCreated
 * takes the AppContext, registers DiscoveryReceiver and then builds the views. The receiver reacts
 * to UPDATE_AITE_BRADGE and ACTION_LOGUT_LOGIN by hiding the badge when no user is logged in, or
 * by rereading the count when one is. The receiver is unregistered in onDestroy.
 */
package com.la.controller.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.la.R;
import com.la.controller.AppContext;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

/**
 * 发现
 */
public class DiscoveryFragment extends SherlockFragment implements
		View.OnClickListener {
	private ActionBarView mTitle;
	private RelativeLayout group, diarys, aite, lecturer;
	private Intent inte = new Intent();
	private View view;
	private DiscoveryReceiver discoveryReceiver;
	/**
	 * Action string that other code broadcasts to make this tab reread the badge count.
	 */
	public static final String UPDATE_AITE_BRADGE = "upate_aite_bradge";
	private static final String TAG = "DiscoveryFragment.class";
	private TextView drop;
	public final static String AR_VIDEO_BACK = "AR_VIDEO_BACK";
	private int sec;
	private AppContext appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept because initView looks up every child in it, and
		// onActivityCreated runs only after this method has returned.
		view = inflater.inflate(R.layout.tab_discovery, container, false);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		registerDiscoveryReceiver();
		initView();
	}

	/*
	 * 发现初始化
	 */
	private void initView() {
		mTitle = (ActionBarView) view.findViewById(R.id.title);
		mTitle.setTitle("发现");

		group = (RelativeLayout) view.findViewById(R.id.group);
		diarys = (RelativeLayout) view.findViewById(R.id.diarys);
		aite = (RelativeLayout) view.findViewById(R.id.aite);
		lecturer = (RelativeLayout) view.findViewById(R.id.lecturer);
		drop = (TextView) view.findViewById(R.id.aite_badge);
		// The badge starts hidden and is shown only when a logged-in user has a stored count above
		// zero.
		drop.setVisibility(View.GONE);

		mTitle.setLeftImg(R.drawable.nav_user,
				new ActionBarView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						UIHelper.openPersonCenterIndex(DiscoveryFragment.this
								.getActivity());
					}
				});

		aite.setOnClickListener(this);
		group.setOnClickListener(this);
		diarys.setOnClickListener(this);
		lecturer.setOnClickListener(this);
		if (appContext.getLoginUserInfo() != null) {
			updateBro();
		}
	}

	/**
	 * 注册个人接受推送
	 */
	public void registerDiscoveryReceiver() {
		// Any earlier receiver is removed first, so calling this again does not leave two
		// receivers registered.
		if (discoveryReceiver != null) {
			getActivity().unregisterReceiver(discoveryReceiver);
		}
		discoveryReceiver = new DiscoveryReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Priority affects only ordered broadcasts, where a higher value is delivered earlier.
		intentFilter.setPriority(1000);
		intentFilter.addAction(UPDATE_AITE_BRADGE);
		intentFilter.addAction("ACTION_LOGUT_LOGIN");
		getActivity().registerReceiver(discoveryReceiver, intentFilter);
	}

	private void updateBro() {
		int bar = SharedPrefenceOperat.getAiteMsgNum(getActivity());
		// Example: a stored count of 3 shows the badge with the text "3"; a count of 0 or less
		// hides it.
		if (bar > 0) {
			drop.setVisibility(View.VISIBLE);
			drop.setText(bar + "");
		} else {
			drop.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver that onActivityCreated registered on the activity.
		getActivity().unregisterReceiver(discoveryReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group:
			// All four rows use the same login check, differing only in the screen they open.
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openGroupList(getActivity());
			} else {
				UIHelper.showToast(getActivity(), "请先登录");
				UIHelper.openLogin(getActivity());
			}
			break;
		case R.id.diarys:
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openMyPushDiaryList(getActivity());
			} else {
				UIHelper.showToast(getActivity(), "请先登录");
				UIHelper.openLogin(getActivity());
			}
			break;
		case R.id.lecturer:
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openLecturerList(getActivity());
			} else {
				UIHelper.showToast(getActivity(), "请先登录");
				UIHelper.openLogin(getActivity());
			}
			break;
		case R.id.aite:
			if (appContext.getLoginUserInfo() != null) {
				UIHelper.openDiaryAite(getActivity());
			} else {
				UIHelper.showToast(getActivity(), "请先登录");
				UIHelper.openLogin(getActivity());
			}
			break;
		default:
			break;
		}
	}

	public class DiscoveryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UPDATE_AITE_BRADGE.equals(intent.getAction())
					|| "ACTION_LOGUT_LOGIN".equals(intent.getAction())) {
				// After a logout there is no user info, so the badge is hidden without reading the
				// stored count.
				if (appContext.getLoginUserInfo() == null) {
					drop.setVisibility(View.GONE);
				} else {
					updateBro();
				}
			}

		}

	}

}
