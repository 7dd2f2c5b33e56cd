/*
 * Shows the user's followed lecturers in a swipe-menu list and lets each one be unfollowed.
 * onCreate builds the service and image options before initView, which binds the adapter and
 * starts the first fetch through loadData. Fetch results arrive on a Handler: success hands the
 * data to the adapter, and failure shows a tap-to-retry error view. Swiping a row exposes one
 * button, whose click sends an unfollow request; that request's handler updates the matching row
 * and then fetches the whole list again.
 */
package com.la.controller.lecturer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.LecturerFavorListAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.LecturerVo;
import com.la.service.bus.LecturerService;
import com.la.service.http.DefaultResponse;
import com.la.util.DensityUtil;
import com.la.view.swipe.SwipeMenu;
import com.la.view.swipe.SwipeMenuCreator;
import com.la.view.swipe.SwipeMenuItem;
import com.la.view.swipe.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LecturerFavorList extends BaseActivityManager {
	private LecturerService lecturerService;
	private LecturerFavorListAdapter listAdapter;
	private SwipeMenuListView listView;

	private DisplayImageOptions options;
	private ProgressBar video_noti_pro;
	private TextView error;
	private View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecturer_favor_list);
		lecturerService = new LecturerService(mContext);

		// The options must exist before initView, because the adapter is constructed with them.
		options = initImageLoad(false, R.drawable.avatar_user);
		initView();
	}

	private void initView() {
		initActionBarView("我的关注");
		error = (TextView) this.findViewById(R.id.error);
		video_noti_pro = (ProgressBar) findViewById(R.id.video_noti_pro);
		listView = (SwipeMenuListView) findViewById(R.id.lecturer_lsitview);
		listAdapter = new LecturerFavorListAdapter(this, options);

		listView.setAdapter(listAdapter);
		loadData();

		// Each row's swipe menu gets exactly one item, so the click listener only has to handle
		// index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// 90 dp is converted to pixels for this screen; at a density of 2.0 this is 180
				// px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("取消关注");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(DensityUtil.dip2px(mContext, 8));

				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					LecturerVo lecturerVo = (LecturerVo) listAdapter
							.getItem(position);
					focusOn(lecturerVo);
					// Redraws the rows at once, before the unfollow request returns; the row
					// itself is changed later, in inHandler.
					listAdapter.notifyDataSetChanged();
					break;
				}

				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	@Override
	public void loadData() {
		// The handler binds to the looper of the thread calling loadData, so results are delivered
		// there; true is the first-load flag that is passed on to the adapter.
		lecturerService.getLecturerFavorList(mContext, initHandler(true));
	}

	private void updateView(DefaultResponse<List<LecturerVo>> response,
			boolean isFrist) {
		listAdapter.setData(response.data, isFrist);
	}

	private Handler initHandler(final boolean isFrist) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					// what 0 means the fetch succeeded and obj carries the response; any other
					// code is treated as a failure.
					if (msg.what == 0) {
						updateView((DefaultResponse<List<LecturerVo>>) msg.obj,
								isFrist);
					} else {
						error.setVisibility(View.VISIBLE);
						// Each failure replaces the previous listener; a tap retries the fetch and
						// hides the error until the next result arrives.
						error.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
								error.setVisibility(View.GONE);
							}
						});
					}
				}
			}

		};
	}

	private int dp2px(int dp) {
		// applyDimension scales by the display density and the cast truncates: 45 dp at density
		// 1.5 gives 67.5, which is returned as 67.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 取消关注讲师
	 */
	public void focusOn(LecturerVo le) {
		// false asks the service to remove the follow; the outcome is delivered to a fresh handler
		// from inHandler.
		lecturerService.lecturerFavor(le, false, mContext, inHandler());
	}

	private Handler inHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Only arg1 3 together with what 0 changes the row; after the local change the
					// list is fetched again so the unfollowed lecturer drops out.
					if (msg.arg1 == 3) {
						changeLecturer((LecturerVo) msg.obj);
						loadData();
					}
				} else if (msg.what == -2) {
				}
			}
		};
	}

	/**
	 * 更新讲师的收藏状态
	 * 
	 * @param lecturer
	 *            讲师
	 */
	public void changeLecturer(LecturerVo lecturer) {
		// Matches by id rather than by reference, since msg.obj need not be the adapter's own
		// instance; the loop stops at the first match.
		for (LecturerVo le : listAdapter.datas) {
			if (le.getId().equals(lecturer.getId())) {
				le.setFavored(false);
				// This second setFavored call takes a number: the value from getFavored is lowered
				// by one, for example 5 becomes 4.
				le.setFavored(le.getFavored() - 1);
				break;
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	private LecturerVo getModel(View view) {
		LecturerVo vo = null;
		try {
			// A TextView carries the model in its own tag; any other view is treated as a row and
			// the tag is read from its name view. Any exception, such as a missing view or wrong
			// tag type, is printed and null is returned.
			if (view instanceof TextView) {
				vo = (LecturerVo) view.getTag();
			} else {
				View itemTitle = view
						.findViewById(R.id.lecturer_item_name);
				vo = (LecturerVo) itemTitle.getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}

}
