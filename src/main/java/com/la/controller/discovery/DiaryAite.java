/*
 * Shows the user's diary log entries (mention messages) as a paged list. The list supports
 * pull-to-refresh, load-more, swipe-to-delete, and tap-to-open, which marks an entry read and
 * opens its diary. Every server call goes through DiaryLogService with a fresh Handler from
 * initHandler. The Handler's flag says whether the reply belongs to a first-page load, and it
 * dispatches on msg.what and msg.arg1 to page, delete or read handling. pageNumber is shared
 * between LoadMore and updateView, and delete and read replies also lower the stored badge count
 * and broadcast UPDATE_AITE_BRADGE.
 */
package com.la.controller.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.la.R;
import com.la.adapter.DiaryLogAdapter;
import com.la.controller.BaseActivityManager;
import com.la.controller.tab.DiscoveryFragment;
import com.la.model.DiaryLogModel;
import com.la.model.DiaryModel;
import com.la.service.bus.DiaryLogService;
import com.la.service.http.PageResponse;
import com.la.util.DensityUtil;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.view.swipe.SwipeLoadListView;
import com.la.view.swipe.SwipeMenu;
import com.la.view.swipe.SwipeMenuCreator;
import com.la.view.swipe.SwipeMenuItem;
import com.la.view.swipe.SwipeMenuListView;

/*
 * @我的消息界面
 */
public class DiaryAite extends BaseActivityManager {
	private static final String TAG = "DiaryAite.class";
	private SwipeLoadListView mListView;
	private DiaryLogAdapter diaryLogAdapter;
	private DiaryLogService diaryLogService;
	private LayoutInflater mInflater;
	private View footerView;
	/**
	 * Index of the last page merged into the adapter: reset to 0 by a first-page reply and
	 * incremented by each load-more reply, so LoadMore asks for the next one.
	 */
	private int pageNumber = 0;
	private int pageSize = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.diary_aite);

		diaryLogService = new DiaryLogService(mContext);

		// initView must run before loadData, because loadData reads diaryLogAdapter.datas and the
		// adapter is only created in initView.
		initView();

		loadData(true);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		initActionBarView("@我的");
		initNetView();

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry view from initNetView reloads from page 0.
				loadData(true);
			}
		});

		mListView = (SwipeLoadListView) findViewById(R.id.msg_list);

		diaryLogAdapter = new DiaryLogAdapter(mContext);

		mListView.setAdapter(diaryLogAdapter);

		mListView.setCanRefresh(true);
		// Load-more stays off until a first-page reply reports that more pages exist (see
		// updateView).
		mListView.setCanLoadMore(false);

		mListView
				.setOnRefreshListener(new SwipeLoadListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The end footer is hidden during a refresh so the old end state is not
						// shown before the new reply decides it.
						mListView.mEndRootView.setVisibility(View.GONE);
						loadData(false);

					}
				});

		mListView
				.setOnLoadListener(new SwipeLoadListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						LoadMore();
					}
				});

		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(false);
		mListView.mEndRootView.setVisibility(View.GONE);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Red delete button, 90dp wide, converted to pixels for the current screen
				// density.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(DensityUtil.dip2px(mContext, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The creator adds a single item, so index 0 is always the delete button.
						switch (index) {
						case 0:
							// 删除
							diaryLogService.delDiaryLog(
									diaryLogAdapter.datas.get(position),
									mContext, initHandler(false));
							break;

						default:
							break;
						}

						return false;
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// The model is read from the tag on the row's title view; any exception, such
					// as a missing tag, is swallowed and the tap does nothing.
					DiaryLogModel diaryLogModel = (DiaryLogModel) v.findViewById(
							R.id.title).getTag();
					// Only unread entries send a read request, whose reply lowers the badge count.
					if (!diaryLogModel.getIsRead()) {
						diaryLogService.readDiaryLog(diaryLogModel, mContext,
								initHandler(false));
					}
					DiaryModel diary = new DiaryModel();
					diary.setId(diaryLogModel.getDiaryId());
					UIHelper.openDiaryDetails(mContext, diary, false);

				} catch (Exception e) {
				}
			}
		});

		footerView = LayoutInflater.from(mContext).inflate(R.layout.no_data,
				null);
		footerView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.removeFooterView(mListView.mEndRootView);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadData(final boolean showPro) {

		// The full loading view is shown only when nothing has been loaded yet; a pull refresh
		// relies on the list's own header indicator.
		if (diaryLogAdapter.datas == null)
			loading();
		// Always requests page "0" with a first-page handler, so the reply resets pageNumber.
		diaryLogService.getDiaryLogList("0", pageSize + "", false, mContext,
				initHandler(true));
	}

	private void LoadMore() {

		// For example, after one successful load-more pageNumber is 1, so page "2" is requested.
		diaryLogService.getDiaryLogList((pageNumber + 1) + "", pageSize + "",
				false, mContext, initHandler(false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 19 reloads the list; result 20 carries an updated model that replaces the entry
		// with the same id and is forced to read.
		switch (resultCode){
		case 19:
			loadData(true);
			break;
		case 20:
			if(intent!=null){
				DiaryLogModel diaryL = (DiaryLogModel) intent.getSerializableExtra("diaryLogModel");
				for(int i = 0; i<diaryLogAdapter.datas.size();i++){
					DiaryLogModel diaryLogMode = diaryLogAdapter.datas.get(i);
					if(diaryL.getId().equals(diaryLogMode.getId())){
						diaryL.setIsRead(true);
						diaryLogAdapter.datas.set(i, diaryL);
						break;
					}
				}
				
				diaryLogAdapter.notifyDataSetChanged();
				
			}
			
			break;
		}
	}

	/**
	 * isFrist decides whether a page reply is treated as a first page (reset, refresh finished) or
	 * as an appended page (load-more finished).
	 */
	private Handler initHandler(final boolean isFrist) {

		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 0) {
						// Successful replies carry arg1 3 for a page, 2 for a delete and 1 for a
						// read.
						if (msg.arg1 == 3) { // get data success
							loadingFailOrSuccess(true, true);
							@SuppressWarnings("unchecked")
							PageResponse<DiaryLogModel> response = (PageResponse<DiaryLogModel>) msg.obj;
							updateView(response, isFrist);

						} else if (msg.arg1 == 2) { // 删除
							DiaryLogModel diaryLogModel = (DiaryLogModel) msg.obj;
							// The badge is lowered only when the deleted entry was unread, and
							// never below zero.
							if (!diaryLogModel.getIsRead()) {
								int badge = SharedPrefenceOperat
										.getAiteMsgNum(mContext);
								if (badge > 0) {
									SharedPrefenceOperat.setAitenum(mContext,
											badge - 1);
								}
								Intent msgIntent = new Intent();
								msgIntent.setAction(DiscoveryFragment.UPDATE_AITE_BRADGE);
								mContext.sendBroadcast(msgIntent);
							}

							diaryLogAdapter.datas.remove(diaryLogModel);
							diaryLogAdapter.notifyDataSetChanged();

						} else if (msg.arg1 == 1) { // 已读
							DiaryLogModel diarylog = (DiaryLogModel) msg.obj;
							for (DiaryLogModel dil : diaryLogAdapter.datas) {
								// Matching is by identity, so only the same instance that was
								// passed to readDiaryLog and is held in datas gets flagged.
								if (diarylog == dil) {
									dil.setIsRead(true);
									break;
								}
							}
							// The badge is lowered after a read reply even if no list entry
							// matched.
							int badge = SharedPrefenceOperat
									.getAiteMsgNum(mContext);
							if (badge > 0) {
								SharedPrefenceOperat.setAitenum(mContext,
										badge - 1);
							}

							Intent intents = new Intent();
							intents.setAction(DiscoveryFragment.UPDATE_AITE_BRADGE);
							mContext.sendBroadcast(intents);

							diaryLogAdapter.notifyDataSetChanged();
						}
					} else if (msg.what == -2) {
						// On failure, passes whether any data has already been loaded, then ends
						// whichever spinner this request started.
						loadingFailOrSuccess(
								diaryLogAdapter.datas != null,
								false);
						if (isFrist)
							mListView.onRefreshComplete();
						else
							mListView.onLoadMoreComplete();
					}
				}

			}

		};
	}

	private void updateView(PageResponse<DiaryLogModel> response,
			boolean isFrist) {
		// The no-data footer is removed first so the branches below can re-add it without
		// duplicating it.
		mListView.removeFooterView(footerView);

		if (isFrist) {
			pageNumber = 0;
			mListView.onRefreshComplete();
		}

		// 更新服务端加载状态
		if (isFrist && !response.isLast) {
			mListView.setCanLoadMore(true);
			mListView.mEndRootView.setVisibility(View.VISIBLE);
		}

		// A first page that is also the last hides the load-more footer and shows the no-data
		// footer instead.
		if (isFrist && response.isLast) {
			mListView.setCanLoadMore(false);
			mListView.mEndRootView.setVisibility(View.GONE);

			mListView.removeFooterView(mListView.mEndRootView);
			mListView.addFooterView(footerView);

		}

		if (!isFrist) {
			pageNumber++;
			mListView.onLoadMoreComplete();
			// When a load-more reply is the last page, further loading is disabled and the end
			// text and footer are shown.
			if (response.isLast) {
				mListView.setCanLoadMore(false);
				mListView.mEndLoadTipsTextView.setText("没有更多了");
				mListView.mEndRootView.setClickable(false);
				mListView.addFooterView(footerView);
			}
		}

		// isFrist is passed on so the adapter can tell a first page from a further page.
		diaryLogAdapter.setData(response.data, isFrist);

	}

}
