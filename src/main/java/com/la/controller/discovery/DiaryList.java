/*
 * Shows the diary album of one user or lecturer as a pull-to-refresh list under an avatar header.
 * The intent must carry a "lecturer" or a "userModel" extra; if it carries neither, the activity
 * finishes and onCreate stops before any views are built. The user name taken from these extras
 * drives every DiaryService.getMyDiaryList request. Each request gets a Handler whose flag marks
 * first-page versus load-more. updateView uses that flag to maintain pageNumber and decides from
 * the response totals whether scrolling can load more.
 */
package com.la.controller.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.DiaryListAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.DiaryModel;
import com.la.model.LecturerVo;
import com.la.model.UserModel;
import com.la.service.bus.DiaryService;
import com.la.service.http.PageResponse;
import com.la.util.ClipHelper;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.refreshview.PullToRefreshBase;
import com.la.view.refreshview.PullToRefreshListView;
import com.la.view.refreshview.WeLoadingLayout;

public class DiaryList extends BaseActivityManager implements View.OnClickListener {
	private DiaryService diaryService;
	private static final String TAG = "DiaryList.class";
	private DiaryListAdapter diaryListAdapter;
	private PullToRefreshListView listView;
	private ListView mylistview;
	private WeLoadingLayout rotateLayout;

	private int pageNumber = 0;
	private int pageSize = 10;
	private ImageView aouther_icon;
	private View mHeadView;

	private PopupWindow prop;

	private LecturerVo lecturerVo;
	private UserModel userModel;
	/**
	 * Stays empty if the chosen model has no name; loadData and LoadMore then only show a toast
	 * and end the spinner instead of querying.
	 */
	private String userName = "";
	private DiaryModel checkdiaryModel;
	private int checkPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_my_list);
		diaryService = new DiaryService(mContext);

		// options is used by the adapter for diary images, and rightOptions for the header avatar.
		options = initImageLoad(false, R.drawable.diary_default_img);
		rightOptions = initImageLoad(false, R.drawable.avatar_user);

		initIntent();
		// initIntent may already have called onFinish; returning here skips initView, which
		// dereferences the models.
		if (isFinishing())
			return;

		initView();
	}

	private void initIntent() {
		lecturerVo = (LecturerVo) getIntent().getSerializableExtra("lecturer");
		userModel = (UserModel) getIntent().getSerializableExtra("userModel");

		if (lecturerVo == null && userModel == null) {
			onFinish();
			return;
		}

		// The lecturer's name takes priority when both extras are present.
		if (lecturerVo == null) {
			userName = userModel.getUsername();
		} else {
			userName = lecturerVo.getUsername();
		}

	}

	private void initView() {

		initActionBarView("相册");

		mHeadView = LayoutInflater.from(mContext).inflate(
				R.layout.headlayout, null);
		aouther_icon = (ImageView) mHeadView.findViewById(R.id.aouther_icon);

		aouther_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens a profile only when a userModel was supplied.
				if (userModel != null) {
					UIHelper.openPeronInfo(mContext, userModel.getId());
				}

			}
		});

		imageLoader.displayImage(lecturerVo == null ? userModel
				.getAvatarThumbnail() : lecturerVo.getImageUrl(), aouther_icon, rightOptions);

		rotateLayout = (WeLoadingLayout) findViewById(R.id.rotateLayout);

		listView = (PullToRefreshListView) findViewById(R.id.diary_my_list);
		listView.setImageView(rotateLayout);
		// More pages load when the list is scrolled to the end, not by a pull-up gesture.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);

		diaryListAdapter = new DiaryListAdapter(mContext, options);

		mylistview = listView.getRefreshableView();
		// Because of the header, list positions are shifted by one, so the click handler reads the
		// model from the row view's tag rather than by position.
		mylistview.addHeaderView(mHeadView);
		mylistview.setAdapter(diaryListAdapter);

		loadData(true);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadMore();
			}
		});

		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row yields no model, so clicking it does nothing.
				if (getModel(view) != null) {
					// 打开详情
					UIHelper.openDiaryDetails(mContext, getModel(view), true);
				}
			}
		});

		mylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	public void loadData(boolean isR) {
		if (StringUtils.isEmpty(userName)) {
			UIHelper.showToast(mContext, "还没有发布日志了");
			listView.onPullDownRefreshComplete();
		} else {
			// Always requests page "0" with a first-page handler, so the reply resets pageNumber.
			diaryService.getMyDiaryList(false, userName, "0", pageSize + "", mContext, initHandler(true), isR);
		}

	}

	private void LoadMore() {
		if (StringUtils.isEmpty(userName)) {
			listView.onPullUpRefreshComplete();
			UIHelper.showToast(mContext, "还没有发布日志了");
		} else {
			// For example, with pageNumber 2, page "3" is requested.
			diaryService.getMyDiaryList(false, userName, (pageNumber + 1) + "", pageSize + "", mContext,
					initHandler(false), false);
		}
	}

	private Handler initHandler(final boolean isFrist) {

		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					// Only arg1 1 carries a page; for any nonzero what, a -2 code or arg1 1 just
					// ends the spinner that matches this request.
					if (msg.what == 0) {
						if (msg.arg1 == 1) { // get数据喽
							@SuppressWarnings("unchecked")
							PageResponse<DiaryModel> response = (PageResponse<DiaryModel>) msg.obj;
							updateView(response, isFrist);
						}
					} else {
						if (msg.what == -2) {
							if (isFrist)
								listView.onPullDownRefreshComplete();
							else
								listView.onPullUpRefreshComplete();
						}
						if (msg.arg1 == 1) {
							if (isFrist)
								listView.onPullDownRefreshComplete();
							else
								listView.onPullUpRefreshComplete();
						}
					}
				}

			}

		};
	}

	private void updateView(PageResponse<DiaryModel> response, boolean isFrist) {
		// 更新服务端加载状态
		if (isFrist) {
			pageNumber = 0;
			listView.onPullDownRefreshComplete();
		}

		if (!isFrist) {
			pageNumber++;
			listView.onPullUpRefreshComplete();
		}

		// For example, with response.pageNumber 0 and total 25, 10 < 25 so more data exists; with
		// pageNumber 2, 30 >= 25 so none remains. The 10 equals pageSize here.
		if ((response.pageNumber + 1) * 10 < response.total) {
			Log.i("xxxx", "zzz");
			listView.setHasMoreData(true);
		} else {
			Log.i("xxxx", "zzzdd");
			listView.setHasMoreData(false);
		}

		diaryListAdapter.setData(response.data, isFrist);

	}

	/**
	 * Returns the row's DiaryModel: a clicked TextView carries it in its own tag, while other rows
	 * carry it on their content child. Any failure is printed, and null is returned.
	 */
	private DiaryModel getModel(View view) {
		DiaryModel model = null;
		try {

			if (view instanceof TextView) {
				model = (DiaryModel) view.getTag();
			} else {
				model = (DiaryModel) view.findViewById(R.id.content).getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The copy button copies the selected diary's content to the clipboard and dismisses the
	 * popup; checkdiaryModel and prop must already be set.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_copy:
				ClipHelper.copytextToClip(mContext, checkdiaryModel.getContent());
				prop.dismiss();
				break;
			}
		}
	};

}
