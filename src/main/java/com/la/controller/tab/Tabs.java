/*
 * Main screen that hosts four tab fragments in one container. It creates each fragment on its
 * first selection and afterwards detaches and reattaches it, so only the selected tab has a view.
 * Badge counts come from SharedPrefenceOperat and are recomputed whenever a registered broadcast
 * arrives. Notification intents go through handleIntent, both in onCreate and in onNewIntent, to
 * pick a tab or show an offline dialog.
 */
package com.la.controller.tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.push.MesService;
import com.la.util.SharedPrefenceOperat;

/**
 * 主界面：首页、课程、消息、发现四个标签，同一时间只挂一个标签的视图（切换时分离其他标签）
 */
public class Tabs extends BaseActivityManager implements View.OnClickListener {

	/**
	 * The position in this array is the tab index used by fragments and selectTab; for example,
	 * the message button is index 2.
	 */
	private static final int[] TAB_IDS = { R.id.tab_btn_index,
			R.id.tab_btn_lesson, R.id.tab_btn_message, R.id.tab_btn_discovery };

	private TextView msgBadge, aiteBadge;
	/**
	 * One fragment per tab, null until that tab is first shown.
	 */
	private final Fragment[] fragments = new Fragment[4];
	/**
	 * -1 means no tab is attached yet, so the first selectTab has nothing to detach.
	 */
	private int current = -1;
	private BadgeReceiver badgeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		msgBadge = (TextView) findViewById(R.id.tab_msg_badge);
		aiteBadge = (TextView) findViewById(R.id.tab_aite_badge);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		badgeReceiver = new BadgeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE_BRADGE3");
		filter.addAction(DiscoveryFragment.UPDATE_AITE_BRADGE);
		filter.addAction("ACTION_LOGUT_LOGIN");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(badgeReceiver, filter);
		startService(new Intent(this, MesService.class));
		// Tab 0 is selected before handleIntent, so a notification intent then switches away from
		// the home tab.
		selectTab(0);
		updateBadges();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 推送通知带 type/msgId 打开对应标签；下线通知带 type "offline" 与提示信息
	 */
	private void handleIntent(Intent intent) {
		// A missing or unknown type leaves the current tab and the badges as they are.
		String type = intent.getStringExtra("type");
		if ("offline".equals(type)) {
			// Refreshes the badges first, since both counts hide when no user is logged in.
			updateBadges();
			new AlertDialog.Builder(this).setTitle("下线通知")
					.setMessage(intent.getStringExtra("message"))
					.setPositiveButton("确定", null).show();
		} else if ("message".equals(type)) {
			selectTab(2);
		} else if ("diary".equals(type)) {
			selectTab(3);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// There is no break, but the tab ids are distinct, so at most one tab is selected.
			if (TAB_IDS[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	public void selectTab(int index) {
		// Selecting the current tab again does nothing, which avoids attaching a fragment twice.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			// Detach removes the old tab's view but keeps the fragment, so it can be reattached
			// later.
			ft.detach(fragments[current]);
		}
		current = index;
		if (fragments[index] != null) {
			ft.attach(fragments[index]);
		} else {
			switch (index) {
			case 0:
				fragments[index] = new IndexFragment();
				break;
			case 1:
				fragments[index] = new LessonFragment();
				break;
			case 2:
				fragments[index] = new NotificationFragment();
				break;
			// Index 3 gives the discovery tab.
			default:
				fragments[index] = new DiscoveryFragment();
				break;
			}
			ft.add(R.id.tab_content, fragments[index]);
		}
		ft.commit();
		// Applies the transaction now rather than on a later main-thread pass.
		getSupportFragmentManager().executePendingTransactions();
		// Marks only the chosen button as selected; index 1 selects the lesson button and clears
		// the other three.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	private void updateBadges() {
		// With no logged-in user, both badges get 0 and so are hidden.
		boolean login = appContext.getLoginUserInfo() != null;
		showBadge(msgBadge, login ? SharedPrefenceOperat.getUnReadMsgNum(this) : 0);
		showBadge(aiteBadge, login ? SharedPrefenceOperat.getAiteMsgNum(this) : 0);
	}

	private void showBadge(TextView badge, int num) {
		// A zero or negative count hides the badge, but its text is still set.
		badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		badge.setText(num + "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(badgeReceiver);
	}

	private class BadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered action triggers the same recomputation of both badges.
			updateBadges();
		}
	}
}
