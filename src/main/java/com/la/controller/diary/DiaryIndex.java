/*
 * Shows one group's diary feed as a paged list with pull-to-refresh, inline commenting through an
 * emoticon keyboard bar, and delete/copy popups for diaries and comments. Every server call goes
 * through DiaryService with a Handler from initHandler, whose message decides which list update to
 * apply. showRealsend and showDiaryPop record the chosen entry in the diary and diaryComment
 * fields. addComment, both popup listeners and the handler's delete branches later read those
 * fields, so a selection must happen before any of them runs. Detail screens report edits and
 * deletions back through result codes that onActivityResult applies to the adapter's data.
 */
package com.la.controller.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener;
import com.la.R;
import com.la.adapter.DiaryAdapter;
import com.la.controller.BaseActivity;
import com.la.model.DiaryComment;
import com.la.model.DiaryModel;
import com.la.model.GroupModel;
import com.la.service.bus.DiaryService;
import com.la.service.http.PageResponse;
import com.la.util.ClipHelper;
import com.la.util.DensityUtil;
import com.la.util.EmoticonsUtils;
import com.la.util.PopupwindowHelper;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView.OnRightImageButtonClickListener;
import com.la.view.CustomListView;
import com.la.view.CustomListView.OnLoadMoreListener;
import com.la.view.CustomListView.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 小组日志主页界面。
 */
public class DiaryIndex extends BaseActivity implements OnClickListener {
	private DiaryService diaryService;
	private PopupWindow popupWindow;
	/**
	 * Index of the last page merged into the list; a refresh resets it to 0 and each load-more
	 * response raises it by one.
	 */
	private int pageNumber = 0;
	private int pageSize = 10;

	private DisplayImageOptions options;

	private DiaryModel dd;
	/**
	 * Diary the user last selected through showRealsend or showDiaryPop; read later by comment
	 * saving, deletion and copying.
	 */
	private DiaryModel diary;
	/**
	 * Comment the user last selected, or null when commenting on the diary itself; this null check
	 * decides between reply and plain comment.
	 */
	private DiaryComment diaryComment;
	private GroupModel groupModel;

	XhsEmoticonsKeyBoardBar kv_bar;

	private DiaryAdapter newsAdapter;
	/**
	 * Footer with the no-data layout, added when the server reports the last page.
	 */
	private View footerView;
	private CustomListView dynamic_list;
	private PopupWindow popp;
	// 列表中图片网格每项的宽度
	private int gridItemWidth = 0;

	/**
	 * 初始化界面、服务与图片加载配置，并加载日志数据
	 * 
	 * @param savedInstanceState
	 *            状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Four image columns share the width left after 40dp of padding; for example, a 1080px
		// screen where dip2px gives 120 yields (1080 - 120) / 4 = 240px per item.
		gridItemWidth = (screenWidth - DensityUtil.dip2px(mContext, 40)) / 4;
		// Default result for the caller; onActivityResult replaces it with 12 before finishing.
		this.setResult(10);
		diaryService = new DiaryService(mContext);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		options = initImageLoad(true, R.drawable.avatar_user);
		initIntent();
		initView();
		initEvent();

	}

	private void initEvent() {
	}

	private void initIntent() {
		//对活动进行判断
		if (getIntent() == null) {
			this.onFinish();
		} else if (getIntent().getSerializableExtra("groupModel") == null) {
			this.onFinish();
		} else {
			groupModel = (GroupModel) getIntent()
					.getSerializableExtra("groupModel");
		}
	}

	private void initView() {
		initActionBarView("日志主页");
		mActionBarView.setRightImageButton(0, R.drawable.nav_group,
				new OnRightImageButtonClickListener() {
					@Override
					public void onClick(View button) {
						UIHelper.openGroupDetail(mContext, groupModel);
					}
				});
		kv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
		kv_bar.setBuilder(EmoticonsUtils.getBuilder(this.mContext));

		// 获取控件
		dynamic_list = (CustomListView) findViewById(R.id.dynamic_list);
		newsAdapter = new DiaryAdapter(this, gridItemWidth, options);
		dynamic_list.setAdapter(newsAdapter);
		dynamic_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped row's diary is read from a view tag, and rows without one are
				// ignored.
				DiaryModel diaryModel = getDiary(v);
				if (diaryModel != null) {
					UIHelper.openDiaryDetails(mContext, diaryModel, false);
				}

			}
		});

		dynamic_list.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});
		dynamic_list.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Hides the end-of-list view during a refresh; updateView shows it again if more
				// pages exist.
				dynamic_list.mEndRootView.setVisibility(View.GONE);
				loadData(false);
			}
		});
		dynamic_list.setCanRefresh(true);
		dynamic_list.setCanLoadMore(false);
		dynamic_list.mEndRootView.setVisibility(View.GONE);

		dynamic_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards to the list first so its own pull and load-more tracking still works,
				// because this listener replaces the list's default one.
				dynamic_list.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 开始滑动时收起输入栏
					kv_bar.hideRel(false);
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				dynamic_list.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		kv_bar.setOnKeyBoardBarViewListener(new KeyBoardBarViewListener() {

			@Override
			public void OnVideoBtnClick() {
			}

			@Override
			public void OnSendBtnClick(String msg) {
				// Messages that StringUtils.length measures at more than 250 are rejected with a
				// toast and never sent.
				if (StringUtils.length(msg) > 250) {
					UIHelper.showToast(mContext, "输入内容过长");
					return;
				}
				addComment(msg);

			}

			@Override
			public void OnMultimediaBtnClick() {

			}

			@Override
			public void OnKeyBoardStateChange(int state, int height) {

			}
		});

		// 初始化
		footerView = LayoutInflater.from(mContext).inflate(R.layout.no_data,
				null);
		footerView.setClickable(false);
		footerView.setFocusable(false);

		this.loadData(true);

	}

	/**
	 * Always requests page "0" and resets paging through initHandler(true); the flag only controls
	 * the progress indicator.
	 */
	public void loadData(boolean isShowPro) {
		diaryService.getDiaryGroup("", groupModel.getId(), "0", pageSize + "",
				mContext, initHandler(true), isShowPro);

	}

	private void LoadMore() {
		// Asks for the page after pageNumber: after a refresh it asks for page 1, the response
		// raises pageNumber to 1, and the next call asks for page 2.
		diaryService.getDiaryGroup("", groupModel.getId(), (pageNumber + 1)
				+ "", pageSize + "", mContext, initHandler(false), false);

	}

	/**
	 * isFrist tells the handler whether its results replace the list (refresh) or append to it
	 * (load more); it also picks which spinner to stop on code -2.
	 */
	private Handler initHandler(final boolean isFrist) {
		return new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {
					case 0:
						// arg1 selects the result type: 1 is a page of diaries, 3 a saved comment,
						// 5 a deleted comment, 6 a deleted diary.
						if (msg.arg1 == 1) {
							updateView((PageResponse<DiaryModel>) msg.obj,
									isFrist);
						} else if (msg.arg1 == 3) {
							updateComment((DiaryComment) msg.obj);
						} else if (msg.arg1 == 5) {
							DiaryComment deletedComment = (DiaryComment) msg.obj;
							// Applies the deletion locally and lowers the comment count by one, so
							// no reload is needed.
							diary.getComments().remove(deletedComment);
							diary.setCommented(diary.getCommented()-1);
							newsAdapter.notifyDataSetChanged();
						} else if (msg.arg1 == 6) {
							newsAdapter.datas.remove(diary);
							newsAdapter.notifyDataSetChanged();
						}

						break;

					case -2:
						// Code -2 only stops the refresh or load-more indicator that matches this
						// handler.
						if (isFrist) {
							dynamic_list.onRefreshComplete();
						} else {
							dynamic_list.onLoadMoreComplete();
						}
						break;

					}
				}
			}
		};
	}

	private DiaryModel getDiary(View v) {
		DiaryModel diary = null;
		// A TextView carries the diary in its own tag; any other row view is searched for its
		// diary_text child, and an exception there leaves the result null.
		if (v instanceof TextView) {
			diary = (DiaryModel) v.getTag();
		} else {
			try {
				diary = (DiaryModel) v.findViewById(R.id.diary_text).getTag();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return diary;

	}

	public void showRealsend(DiaryModel diary, DiaryComment diaryComment,
			View v, boolean isShowpop) {
		this.diaryComment = diaryComment;
		this.diary = diary;
		// Order of checks: an explicit popup request wins, then a comment by the logged-in user
		// gets the delete/copy popup, another user's comment opens a reply prompt with their name,
		// and no comment opens a plain comment prompt.
		if (isShowpop) {
			showDeleteDialog(v);
		} else if (diaryComment != null) {
			if (appContext.getLoginUserInfo().getId()
					.equals(diaryComment.getUserId())) {
				showDeleteDialog(v);
			} else {
				kv_bar.showRel("回复" + diaryComment.getUsername());

			}
		} else {
			kv_bar.showRel("评论");
		}

	}

	// 显示
	private void showDeleteDialog(View v) {
		// The helper's boolean is true only when the logged-in user wrote the selected comment.
		if (appContext.getLoginUserInfo().getId()
				.equals(diaryComment.getUserId())) {
			popupWindow = PopupwindowHelper.getPopupwindowHelper()
					.creatPicPopupWindow(mContext, (Activity) mContext, v,
							true, popClickListener);
		} else {
			popupWindow = PopupwindowHelper.getPopupwindowHelper()
					.creatPicPopupWindow(mContext, (Activity) mContext, v,
							false, popClickListener);
		}
	}

	// 执行监听方法
	public OnClickListener popClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_del:// 删除
				// The delete result comes back as arg1 5 and is handled in initHandler.
				diaryService.deleteComment(diaryComment, initHandler(false),
						mContext);

				popupWindow.dismiss();
				break;

			case R.id.btn_copy:// 复制
				ClipHelper.copytextToClip(mContext,
						diaryComment.getContent());
				popupWindow.dismiss();
				break;
			}

		}

	};

	/**
	 * 仅当焦点在EditText上且点击位置在其之外时隐藏输入法
	 * 
	 */
	@Override
	protected boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			return isMotionEventView(v, event);
		}
		return false;
	}

	/**
	 * 判断触摸点是否落在控件区域之外
	 * 
	 * @param v
	 *            view
	 * @param event
	 *            motionEvent
	 * @return 触摸点在控件之外时返回true
	 */
	@Override
	protected boolean isMotionEventView(View v, MotionEvent event) {
		if (v != null) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			// Bounds come from window coordinates with strict comparisons, so a touch exactly on
			// an edge counts as outside: with left 100 and width 200, x = 300 returns true.
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 *            窗口令牌
	 */
	@Override
	protected void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS asks the input method manager to hide the keyboard unless it was
			// shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private void addComment(String comment) {
		// When replying, the selected comment's author id is sent as the reply target; otherwise
		// null marks a comment on the diary itself.
		if (diaryComment != null) {
			diaryService.commentSave(diary.getId(), diaryComment.getUserId(),
					comment, initHandler(false), mContext);
		} else {
			diaryService.commentSave(diary.getId(), null, comment,
					initHandler(false), mContext);
		}

		// The input bar closes as soon as the request is sent, before the server answers.
		kv_bar.hideRel(true);
	}

	private void updateComment(DiaryComment comment) {
		// The server's comment is given the current user's avatar and the local time before it is
		// shown.
		comment.setAvatarThumbnail(appContext.getLoginUserInfo().getAvatarThumbnail());
		if (diaryComment != null) {
			comment.setCreatedTime(new Date());
			diary.getComments().add(comment);

		} else {
			// A diary with no comments yet has a null list, so one is created before adding.
			if (diary.getComments() == null) {
				diary.setComments(new ArrayList<DiaryComment>());
			}
			comment.setCreatedTime(new Date());

			diary.getComments().add(comment);
		}
		newsAdapter.notifyDataSetChanged();

	}

	private void updateView(PageResponse<DiaryModel> response, boolean isFrist) {
		// The no-data footer is removed first so a later branch can add it again without
		// duplicating it.
		dynamic_list.removeFooterView(footerView);
		if (isFrist) {
			pageNumber = 0;
			dynamic_list.onRefreshComplete();

		}
		// On a first page, isLast decides between enabling load-more with the end view shown, or
		// disabling it and showing the no-data footer.
		if (isFrist && !response.isLast) {
			dynamic_list.setCanLoadMore(true);
			dynamic_list.mEndRootView.setVisibility(View.VISIBLE);
		}
		if (isFrist && response.isLast) {
			dynamic_list.setCanLoadMore(false);
			dynamic_list.mEndRootView.setVisibility(View.GONE);
			dynamic_list.removeFooterView(dynamic_list.mEndRootView);
			dynamic_list.addFooterView(footerView);
		}
		if (!isFrist) {
			pageNumber++;
			dynamic_list.onLoadMoreComplete();

			// Once the last page arrives, load-more is disabled and the end text reads that there
			// is nothing more.
			if (response.isLast) {
				dynamic_list.setCanLoadMore(false);
				dynamic_list.mEndLoadTipsTextView.setText("没有更多了");
				dynamic_list.mEndRootView.setClickable(false);
				dynamic_list.addFooterView(footerView);
			}
		}

		// The second argument tells the adapter whether to replace its rows or append to them.
		newsAdapter.setData(response.data, isFrist);

	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_del:// 删除
				// Deletes the diary picked in showDiaryPop; success arrives as arg1 6 and removes
				// it from the adapter.
				diaryService.delDiary(diary.getId(), initHandler(false),
						mContext);

				popp.dismiss();
				break;

			case R.id.btn_copy:// 复制
				ClipHelper.copytextToClip(mContext,
						diary.getContent());
				popp.dismiss();
				break;
			}

		}

	};

	public void showDiaryPop(DiaryModel diaryModel, View v) {
		this.diary = diaryModel;
		// Diary popups always pass false as the ownership flag, unlike comment popups.
		popp = PopupwindowHelper.getPopupwindowHelper().creatPicPopupWindow(
				mContext, (Activity) mContext, v, false, onclick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code, not the request code, so any child screen returning these
		// codes triggers the matching update.
		switch (resultCode) {
		// Passes result 12 on to this screen's caller and closes this screen too.
		case 12:
			this.setResult(12);
			this.onFinish();
			break;

		case 14:
			if (data != null) {
				DiaryModel diary = (DiaryModel) data.getSerializableExtra("diary");
				if (diary != null) {
					for (int i = 0; i < newsAdapter.datas.size(); i++) {
						DiaryModel diaryModel = newsAdapter.datas.get(i);
						if (diary.getId().equals(diaryModel.getId())) {
							diary.setCommented(diary.getCommented());
							// The feed keeps at most three comments per diary; an updated diary
							// with five comments keeps those at indexes 0, 1 and 2.
							if (diary.getComments()!=null&&diary.getComments().size() > 3) {
								List<DiaryComment> dl = new ArrayList<DiaryComment>();
								dl.add(diary.getComments().get(0));
								dl.add(diary.getComments().get(1));
								dl.add(diary.getComments().get(2));
								diary.setComments(dl);
							}
							// Only the first row with a matching id is replaced, and then the loop
							// stops.
							newsAdapter.datas.set(i, diary);
							break;
						}
					}
					newsAdapter.notifyDataSetChanged();
				}

			}
			break;
		case 19:
			if (data != null) {
				DiaryModel deldiary = (DiaryModel) data.getSerializableExtra("diary");
				if (deldiary != null) {
					for (int i = 0; i < newsAdapter.datas.size(); i++) {
						DiaryModel diaryModel = newsAdapter.datas.get(i);
						// Removes the first row whose id matches the deleted diary, then refreshes
						// the list.
						if (deldiary.getId().equals(diaryModel.getId())) {
							newsAdapter.datas.remove(diaryModel);
							break;
						}
					}
				newsAdapter.notifyDataSetChanged();
				}
			
			}
			break;
		}
	}

}
