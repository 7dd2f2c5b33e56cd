/*
 * Lists the lecturer team and opens a lecturer's diary list when a row is tapped. onCreate
 * prepares image options, the service and the optional lecturer passed in the intent, then
 * initView binds the adapter and requests the list. A Handler turns the response into adapter data
 * and reports success or failure to the base class's loading view, whose refresh button retries.
 * focusOn sends a follow request, and that request's handler marks the matching row as followed
 * and raises its count.
 */
package com.la.controller.lecturer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.LecturerTeamAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.LecturerVo;
import com.la.service.bus.LecturerService;
import com.la.util.UIHelper;

import java.util.List;

public class LecturerList extends BaseActivityManager {
	private ListView listView;
	private LecturerTeamAdapter adapter;
	private View footerView;

	private LecturerService lecturerService;
	private LecturerVo lecturerVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecturer_team_list);

		options = initImageLoad(false, R.drawable.avatar_user);
		lecturerService = new LecturerService(mContext);
		initIntent();
		initView();
	}

	private void initView() {
		initActionBarView("讲师团队");
		initNetView();
		// refresh is set up by initNetView, so this listener can only be attached after that call.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		listView = (ListView) findViewById(R.id.lecturer_team_lsitview);
		adapter = new LecturerTeamAdapter(this, options);
		listView.setAdapter(adapter);
		loadData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The model is read from the tapped row's tags; rows without one do nothing.
				if (getModel(view) != null) {
					UIHelper.openDiaryList(mContext, getModel(view));
				}
			}
		});
		footerView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
		footerView.setClickable(false);
		footerView.setFocusable(false);
	}

	@Override
	public void loadData() {
		// The loading view appears only while the adapter has no data yet; later reloads keep the
		// current list on screen.
		if (adapter.datas == null) {
			loading();
		}
		lecturerService.getLecturerList(mContext, initHandler());
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 0) {
						updateView((List<LecturerVo>) msg.obj);
						loadingFailOrSuccess(true, true);
					} else {
						// The first argument tells the base class whether the adapter already
						// holds data when the fetch fails.
						loadingFailOrSuccess(adapter.datas != null, false);
					}
				}
			}
		};
	}

	private void updateView(List<LecturerVo> lecturers) {
		adapter.setData(lecturers, true);
	}

	/**
	 * 更新讲师的收藏状态
	 * 
	 * @param lecturer
	 *            讲师
	 */
	public void changeLecturer(LecturerVo lecturer) {
		for (LecturerVo le : adapter.datas) {
			if (le.getId().equals(lecturer.getId())) {
				// Mirrors the unfollow path: the flag is set and the number from getFavored is
				// raised by one, for example 4 becomes 5.
				le.setFavored(true);
				le.setFavored(le.getFavored() + 1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 关注讲师
	 */
	public void focusOn(LecturerVo le) {
		// true requests a follow; unlike the favourites screen, the list is not fetched again
		// afterwards and only the matching row changes.
		lecturerService.lecturerFavor(le, true, mContext, inHandler());
	}

	private LecturerVo getModel(View view) {
		LecturerVo vo = null;
		try {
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

	private Handler inHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// what 0 with arg1 3 is the only case that changes anything.
					if (msg.arg1 == 3) {
						changeLecturer((LecturerVo) msg.obj);
					}
				} else if (msg.what == -2) {
				}
			}
		};
	}

	private void initIntent() {
		if (getIntent() != null) {
			// getSerializableExtra gives null when the extra is absent, so lecturerVo may stay
			// null.
			lecturerVo = (LecturerVo) getIntent().getSerializableExtra(
					"lecturerVo");
		}
	}
}
