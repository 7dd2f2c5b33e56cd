/*
 * Shows the user's favourite lessons as a paged list with pull-to-refresh and load-more, and opens
 * a lesson's video on tap. loadData always asks for page 0, and LoadMore asks for the page after
 * pageNumber. Both use one Handler factory whose flag tells a first load from a load-more, and
 * updateView adjusts paging, footers and pageNumber before giving the page to the adapter. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the list in step
 * when a lesson is favored or unfavored elsewhere.
 */
package com.la.controller.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.LessonAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.LessonModel;
import com.la.service.bus.LessonService;
import com.la.service.http.PageResponse;
import com.la.util.UIHelper;
import com.la.view.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LessonFavorList extends BaseActivityManager {
	private final static String TAG = "LessonFavorList.class";
	private CustomListView listView;
	private LessonAdapter lessonAdapter;
	private LessonService lessonService;
	/**
	 * Index of the last page shown; it is reset to 0 by every successful first load.
	 */
	private int pageNumber = 0;
	/**
	 * The page size sent, as a string, with every request.
	 */
	private int pageSize = 10;

	private DisplayImageOptions options;
	private View footerView;
	private LessonFavorBro bro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_favor);

		options = initImageLoad(false, R.drawable.lesson_00);
		lessonService = new LessonService(mContext);
		initView();
		registerBro();
	}

	private void initView() {
		initActionBarView("我的收藏");
		initNetView();
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		listView = (CustomListView) findViewById(R.id.lesson_lsitview);
		lessonAdapter = new LessonAdapter(mContext, options);
		listView.setAdapter(lessonAdapter);
		loadData();
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Hides the end-of-list view during a refresh; updateView shows it again if more
				// pages exist.
				listView.mEndRootView.setVisibility(View.GONE);
				loadData();
			}
		});

		listView.setCanRefresh(true);
		// Load-more stays off until a first page reports that it is not the last.
		listView.setCanLoadMore(false);
		listView.mEndRootView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getModel(view) != null) {
					UIHelper.openLessonVideo(LessonFavorList.this.mContext,
							getModel(view));
				}
			}
		});
		footerView = LayoutInflater.from(mContext).inflate(R.layout.no_data,
				null);
		footerView.setClickable(false);
		footerView.setFocusable(false);
	}

	@Override
	public void loadData() {
		if (lessonAdapter.datas == null) {
			loading();
		}
		// Page numbers are 0-based strings, so a refresh always restarts from "0".
		lessonService.getLessonFavorList("0", pageSize + "", mContext,
				initHandler(true));
	}

	private void LoadMore() {
		// Example: after a refresh pageNumber is 0, so this asks for "1"; success makes pageNumber
		// 1 and the next call asks for "2". A failed load-more leaves pageNumber unchanged, so the
		// same page is requested again.
		lessonService.getLessonFavorList((pageNumber + 1) + "", pageSize + "",
				mContext, initHandler(false));
	}

	private Handler initHandler(final boolean isFrist) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 0) {
						// Only a first load makes the list visible.
						if (isFrist) {
							listView.setVisibility(View.VISIBLE);
						}
						loadingFailOrSuccess(true, true);
						updateView((PageResponse<LessonModel>) msg.obj, isFrist);
					} else {
						// Ends whichever spinner is running, so the list can refresh or load again
						// after a failure.
						if (isFrist) {
							listView.onRefreshComplete();
						} else {
							listView.onLoadMoreComplete();
						}
						loadingFailOrSuccess(lessonAdapter.datas != null, false);
					}
				}
			}

		};
	}

	private void registerBro() {
		bro = new LessonFavorBro();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		// This action string must match the one checked in onReceive.
		filter.addAction("ACTION_LESSON_FAVOR_OR_UNFAVOR");
		registerReceiver(bro, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBro in onCreate, giving one unregister for each registration.
		unregisterReceiver(bro);
	}

	private void updateView(PageResponse<LessonModel> response,
			boolean isFrist) {
		// The no-data footer is removed first, so the adds below never attach it twice.
		listView.removeFooterView(footerView);
		if (isFrist) {
			pageNumber = 0;
			listView.onRefreshComplete();
		}
		if (isFrist && !response.isLast) {
			listView.setCanLoadMore(true);
			listView.mEndRootView.setVisibility(View.VISIBLE);
		}
		// A single page: load-more is turned off, the end view is removed and the no-data footer
		// is added.
		if (isFrist && response.isLast) {
			listView.setCanLoadMore(false);
			listView.mEndRootView.setVisibility(View.GONE);
			listView.removeFooterView(listView.mEndRootView);
			listView.addFooterView(footerView);
		}
		if (!isFrist) {
			// pageNumber advances only when a page after the first arrives.
			pageNumber++;
			listView.onLoadMoreComplete();
			if (response.isLast) {
				listView.setCanLoadMore(false);
				listView.mEndLoadTipsTextView.setText("没有更多了");
				listView.mEndRootView.setClickable(false);
				listView.addFooterView(footerView);
			}
		}
		lessonAdapter.setData(response.data, isFrist);
	}

	private LessonModel getModel(View view) {
		LessonModel model = null;
		try {
			// A TextView carries the model in its own tag; any other view is treated as a row and
			// the tag is read from its title view. Any exception is printed and null is returned.
			if (view instanceof TextView) {
				model = (LessonModel) view.getTag();
			} else {
				View itemTitle = view
						.findViewById(R.id.lesson_title);
				model = (LessonModel) itemTitle.getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	private class LessonFavorBro extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_LESSON_FAVOR_OR_UNFAVOR".equals(intent
					.getAction())) {
				LessonModel lesson = (LessonModel) intent
						.getSerializableExtra("lessonModel");
				// Before the favourites have loaded there is no list to change.
				if (lessonAdapter.datas == null) {
					return;
				}
				boolean flag = false;
				// The loop breaks right after a removal, so the list is never changed while it is
				// still being iterated.
				for (LessonModel item : lessonAdapter.datas) {
					if (lesson.getId().equals(item.getId())) {
						flag = true;
						// A match that is still favored leaves the list as it is, apart from the
						// redraw below.
						if (!lesson.isFavored()) {
							lessonAdapter.datas.remove(item);
						}
						break;
					}
				}
				// only newly favored lessons are added to the list
				if (!flag && lesson.isFavored()) {
					// New favourites are inserted at the top of the list.
					lessonAdapter.datas.add(0, lesson);
				}
				lessonAdapter.notifyDataSetChanged();
			}
		}
	}

}
