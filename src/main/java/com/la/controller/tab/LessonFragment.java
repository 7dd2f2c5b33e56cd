/*
 * Shows a paged list of lessons under a header of sort buttons and attribute filter rows, with a
 * popup copy of the same filters. The attribute list comes from ACache, or from
 * userService.getSettings when the cache has none; once present, updateData builds the header,
 * loads the first page and registers a favor receiver. Every server reply goes through a Handler
 * from initHandler, which either builds the view when settings arrive or passes a page to
 * updateView, where isFrist decides between replacing and extending the list. The radios matrix is
 * shared state: search reads which buttons are checked, and the popup writes its choices back into
 * it.
 */
package com.la.controller.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.LessonAdapter;
import com.la.adapter.LessonAttrAdapter;
import com.la.controller.AppContext;
import com.la.controller.BaseFragment;
import com.la.model.AttributeOption;
import com.la.model.LessonAttribute;
import com.la.model.LessonModel;
import com.la.service.bus.LessonService;
import com.la.service.bus.UserCenterService;
import com.la.service.http.PageResponse;
import com.la.util.ACache;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.la.view.TopCustomListView;

import java.util.ArrayList;
import java.util.List;

public class LessonFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "InformationFragment.class";

	private View view;
	private Animation mShowAction;
	private Animation mHideAction;

	private AppContext appContext;

	private LessonService lessonService;

	private ActionBarView mTitle;
	private ProgressBar lesson_load_pro;

	private LinearLayout rl_search;

	private TopCustomListView listView;

	private RadioGroup sort;
	private RadioButton sort1;
	private RadioButton sort2;

	private PopupWindow popupWindow;

	private TextView refresh;
	private UserCenterService userService;
	private List<LessonAttribute> attrs;

	private View headView;
	private TextView tv_attr;
	private LinearLayout attr_linear;

	private LessonAdapter lessonAdapter;
	private LessonAttrAdapter lessonAttrAdapter;

	private String searchs;
	/**
	 * Index of the last page shown: updateView resets it to 0 on a first page and adds one per
	 * appended page, and LoadMore asks for the next one.
	 */
	private int pageNumber = 0;
	private int pageSize = 10;
	private int k;
	private int t;
	private LinearLayout sort_linear;
	/**
	 * Text of the checked sort button, put at the front of tv_attr; it holds "热播" until the first
	 * search.
	 */
	private String currentTrim = "热播";
	private List<RadioGroup> rgs = new ArrayList<RadioGroup>();
	/**
	 * One row per attribute and one column per option, the leading "全部" option included;
	 * updateData sizes it and initHeadView fills it.
	 */
	private RadioButton[][] radios;
	private LessonFavorBro bro;
	/**
	 * The no_data layout, added as a list footer once the last page has arrived.
	 */
	private View footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_video, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		lessonService = new LessonService(getActivity());
		userService = new UserCenterService(getActivity());
		mTitle = (ActionBarView) view.findViewById(R.id.title);
		mTitle.setTitle("课程");
		initNotError();
		// Looked up in the activity, not in this fragment's view.
		refresh = (TextView) getActivity().findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the settings there is no list yet, so they are asked for again.
				if (lessonAdapter == null) {
					userService.getSettings(null, 0, getActivity(), initHandler(false));
					return;
				}
				loadData(searchs);
			}
		});

		// A non-empty cached list under "attrs" skips the settings request; otherwise the refresh
		// button stays visible until settings arrive.
		attrs = (List<LessonAttribute>) ACache.get(getActivity()).getAsObject("attrs");
		if (attrs != null && attrs.size() > 0) {
			refresh.setVisibility(View.GONE);
			updateData();
		} else {
			refresh.setVisibility(View.VISIBLE);
			// The reply to this request carries arg1 2, so the handler re-reads "attrs" from the
			// cache and builds the view.
			userService.getSettings(null, 0, getActivity(), initHandler(false));
		}
	}

	/**
	 * Prepends to each attribute's own option list a checked option with id -1 named "全部", then
	 * sizes each radios row to the new count. Example: an attribute with 3 options gets a row of
	 * 4. The rows must be sized before initView, because initHeadView fills them.
	 */
	private void updateData() {
		radios = new RadioButton[attrs.size()][];
		for (int i = 0; i < attrs.size(); i++) {
			LessonAttribute attr = attrs.get(i);
			AttributeOption ao = new AttributeOption();
			ao.setId(-1);
			ao.setName("全部");
			ao.setChecked(true);
			attr.getAttributeOptions().add(0, ao);
			radios[i] = new RadioButton[attr.getAttributeOptions().size()];
		}
		initView();
		// Registered only after the adapter exists, since the receiver reads lessonAdapter.
		registerBro();

	}

	private void initView() {
		mTitle.setLeftImg(R.drawable.nav_user, new ActionBarView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				UIHelper.openPersonCenterIndex(getActivity());
				
			}
		});
		lesson_load_pro = (ProgressBar) view.findViewById(R.id.video_noti_pro);
		rl_search = (LinearLayout) view.findViewById(R.id.rl_search);
		mTitle.setRightImageButton(0, R.drawable.nav_search,
				new ActionBarView.OnRightImageButtonClickListener() {
					@Override
					public void onClick(View button) {
						UIHelper.openLessonSearch(getActivity());

					}
				});

		listView = (TopCustomListView) view
				.findViewById(R.id.lesson_lsitview);
		initHeadView();
		listView.listenerFlowViewScrollState(headView, tv_attr);
		// The adapter starts with no data; its datas staying null is how the handler tells that
		// nothing has been shown yet.
		lessonAdapter = new LessonAdapter(getActivity(), null);
		listView.setAdapter(lessonAdapter);
		listView.scrollTo(0, 0);
		listView.setVisibility(View.VISIBLE);
		lesson_load_pro.setVisibility(View.VISIBLE);
		// The first page with no filter; later filters come from search.
		loadData(null);

		listView.setOnLoadListener(new TopCustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});
		// Loading more stays off until updateView sees a first page that is not the last.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.mEndRootView.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getModel(view) != null){
					UIHelper.openLessonVideo(getActivity(), getModel(view));
				}
			}
		});
		
		// Not added here; updateView adds it when the last page is reached.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.no_data, null);
		footerView.setClickable(false);
		footerView.setFocusable(false);
	}

	private void initHeadView() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lesson_fra_header, null);
		sort_linear = (LinearLayout) headView.findViewById(R.id.sort_linear);
		// Taken from the fragment view rather than the header, so this label stays reachable while
		// the header scrolls.
		tv_attr = (TextView) view.findViewById(R.id.tv_attr);
		tv_attr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();

			}
		});

		attr_linear = (LinearLayout) headView.findViewById(R.id.lesson_attrs);

		sort = (RadioGroup) headView.findViewById(R.id.sort);
		sort1 = (RadioButton) headView.findViewById(R.id.sort1);
		// Checked by default, so requests start ordered by "visited".
		sort1.setChecked(true);
		sort2 = (RadioButton) headView.findViewById(R.id.sort2);
		// A change in either sort button reruns the search with the current filters.
		sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkId) {
				search();
			}
		});

		// Builds one horizontal row per attribute and one button per option, tags each button with
		// its option and stores it in radios[i][j]. Only the id -1 option starts checked, so every
		// row begins on "全部".
		for (int i = 0; i < attrs.size(); i++) {
			LessonAttribute lessonatrr = attrs.get(i);
			LinearLayout scroll = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.lesson_hscroll, null);
			RadioGroup rg = (RadioGroup) scroll.findViewById(R.id.radio_group);
			for (int j = 0; j < lessonatrr.getAttributeOptions().size(); j++) {
				AttributeOption ao = lessonatrr.getAttributeOptions().get(j);
				RadioButton rb = (RadioButton) LayoutInflater.from(
						getActivity()).inflate(R.layout.lesson_hscroll_radiobutton, null);
				rb.setText(ao.getName());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				rg.addView(rb, layoutParams);
				rb.setTag(ao);
				radios[i][j] = rb;
				if(ao.getId() == -1){
					rb.setChecked(true);
				} else {
					rb.setChecked(false);
				}
				// Any change in a row reruns search.
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedId) {
						search();
					}
				});
				rgs.add(rg);
			}
			attr_linear.addView(scroll);
		}

		// Added after every row is in place, so the header enters the list complete.
		listView.addHeaderView(headView);
	}

	/**
	 * Dismisses the popup, scrolls to the top, rebuilds the filter label and reloads. Example:
	 * with "A" checked in one row and "B" in another, names becomes "A·B·" and is trimmed to
	 * "A·B", the label reads currentTrim·A·B, and ids "A,B," goes to loadData. Button texts, not
	 * option ids, are what is sent.
	 */
	private void search() {
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		listView.setSelection(0);
		String names = "";
		String ids = "";
		currentTrim = sort1.isChecked() ? sort1.getText().toString() : sort2
				.getText().toString();
		for (int i = 0; i < radios.length; i++) {
			for (int j = 0; j < radios[i].length; j++) {
				if (radios[i][j].isChecked()
						&& !"全部".equals(radios[i][j].getText().toString())) {
					names += radios[i][j].getText().toString() + "·";
					ids += radios[i][j].getText().toString() + ",";
				}
			}
		}
		// Empty names means every row is on "全部": the label is the sort name alone and an empty
		// filter is sent.
		if (!StringUtils.isEmpty(names)) {
			names = names.substring(0, names.length() - 1);
			tv_attr.setText(currentTrim + "·" + names);
		} else {
			tv_attr.setText(currentTrim);
		}
		loadData(ids);
	}

	private void registerBro() {
		// Dropping the earlier receiver keeps one registered when updateData runs again after a
		// settings reply.
		if (bro != null) {
			getActivity().unregisterReceiver(bro);
		}
		bro = new LessonFavorBro();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("ACTION_LESSON_FAVOR_OR_UNFAVOR");
		getActivity().registerReceiver(bro, filter);
	}

	/**
	 * Listens for ACTION_LESSON_FAVOR_OR_UNFAVOR, whose intent carries a serialized LessonModel
	 * under "lessonModel", and keeps the listed lessons' favor state in step.
	 */
	private class LessonFavorBro extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_LESSON_FAVOR_OR_UNFAVOR".equals(action)) {
				LessonModel lesson = (LessonModel) intent
						.getSerializableExtra("lessonModel");
				// Matches the broadcast lesson by id and copies only its favored flag. It stops at
				// the first match. Before the first page there is no list to change.
				if (lessonAdapter.datas == null) {
					return;
				}
				for (LessonModel listed : lessonAdapter.datas) {
					if (lesson.getId().equals(listed.getId())) {
						listed.setIsFavored(lesson.isFavored());
						break;
					}
				}
				lessonAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// bro is null when settings never arrived, and then there is nothing to unregister.
		if (bro != null) {
			getActivity().unregisterReceiver(bro);
		}
	}

	/**
	 * Always asks for page "0", ordered by "visited" when sort1 is checked and by "created_time"
	 * otherwise. It stores the filter in the field so LoadMore and the refresh button reuse it.
	 * The handler's true flag makes the reply replace the list.
	 */
	private void loadData(final String searchs) {
		refresh.setVisibility(View.GONE);
		changShowNotError(false);
		this.searchs = searchs;
		lesson_load_pro.setVisibility(View.VISIBLE);
		lessonService.getLessonList("", "0", pageSize + "",
				sort1.isChecked() ? "visited" : "created_time", searchs,
				getActivity(), initHandler(true));
	}

	/**
	 * Asks for page pageNumber + 1 with the same order and filter; after the first page that is
	 * "1". pageNumber only grows in updateView, so a failed request is retried for the same page.
	 */
	private void LoadMore() {
		changShowNotError(false);
		lessonService.getLessonList("", (pageNumber + 1) + "", pageSize + "",
				sort1.isChecked() ? "visited" : "created_time", searchs,
				getActivity(), initHandler(false));
	}

	@Override
	public void onClick(View view) {
		// Only the hide view is handled, by animating the search row away and hiding it.
		switch (view.getId()) {
		// 隐藏搜索框
		case R.id.hide:
			rl_search.startAnimation(mHideAction);
			rl_search.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * isFrist tells whether a reply belongs to a first page (true) or an appended page (false). A
	 * what of 0 marks success, and obj then holds the page.
	 */
	private Handler initHandler(final boolean isFrist) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that comes after the fragment has left its activity has nothing to update.
				if (getActivity() == null) {
					return;
				}
				if (msg != null) {
					if (msg.what == 0) {
						// arg1 2 marks the settings reply, which builds the whole view and starts
						// the first load.
						if (msg.arg1 == 2) {
							attrs = (List<LessonAttribute>) ACache
									.get(getActivity()).getAsObject("attrs");
							refresh.setVisibility(View.GONE);
							updateData();
						} else {
							updateView((PageResponse<LessonModel>) msg.obj,
									isFrist);
							// After a successful page only the progress bar changes; the success
							// branch of loadDataResult does nothing else.
							loadDataResult(
									lessonAdapter.datas == null,
									true);
						}

					} else {
						// Before the settings have come no list exists, and the refresh button
						// already shows.
						if (lessonAdapter == null) {
							return;
						}
						// A failure with nothing listed shows the refresh button; a failure over a
						// shown list shows the error view instead.
						loadDataResult(
								lessonAdapter.datas == null,
								false);

						// For page failures once attributes exist, this stops whichever spinner
						// the request started.
						if (msg.arg1 != 2 && attrs != null) {
							if (isFrist){
								lesson_load_pro.setVisibility(View.GONE);
								listView.onRefreshComplete();
							}else
								listView.onLoadMoreComplete();
						}

					}
				}
			}
		};
	}

	/**
	 * Here isFrist means no data is shown yet, not the handler's first-page flag. Example: a
	 * failed load-more over a full list passes false and shows the error view.
	 */
	private void loadDataResult(boolean isFrist, boolean isSuccess) {
		lesson_load_pro.setVisibility(View.GONE);
		if (!isSuccess) {
			if (isFrist) {
				changShowNotError(false);
				refresh.setVisibility(View.VISIBLE);
			} else {
				refresh.setVisibility(View.GONE);
				changShowNotError(true);
			}
		}
	}

	/**
	 * 更新列表数据
	 * 
	 * @param response
	 * @param isFrist
	 */
	private void updateView(PageResponse<LessonModel> response, boolean isFrist) {
		// Removed first so the footer is never added twice across reloads.
		listView.removeFooterView(footerView);
		if (isFrist){
			pageNumber = 0;
			listView.onRefreshComplete();
		}
		// More pages exist, so loading more is turned on and the end view is shown.
		if (isFrist && !response.isLast) {
			listView.setCanLoadMore(true);
			listView.mEndRootView.setVisibility(View.VISIBLE);
		}

		// A single page: load-more is off, the end view is hidden and removed, and the no_data
		// footer marks the end.
		if (isFrist && response.isLast) {
			listView.setCanLoadMore(false);
			listView.mEndRootView.setVisibility(View.GONE);
			listView.removeFooterView(listView.mEndRootView);
			listView.addFooterView(footerView);
		}

		// Appended page: the counter moves on, the spinner stops, and on the last page load-more
		// is turned off with the end text "没有更多了".
		if (!isFrist) {
			pageNumber++;
			listView.onLoadMoreComplete();
			if (response.isLast) {
				listView.setCanLoadMore(false);
				listView.mEndLoadTipsTextView.setText("没有更多了");
				listView.mEndRootView.setClickable(false);
				listView.addFooterView(footerView);
			}
		}
		// The same flag goes to the adapter, which replaces the data on a first page and extends
		// it otherwise.
		lessonAdapter.setData(response.data, isFrist);
	}

	/**
	 * Builds a fresh copy of the header that mirrors the current sort and filter state. A choice
	 * in the popup checks the matching header button, whose own listener runs search, which
	 * dismisses the popup.
	 */
	private void showPop() {
		final View pop = LayoutInflater.from(getActivity()).inflate(
				R.layout.lesson_fra_header, null);
		LinearLayout layout = (LinearLayout) pop
				.findViewById(R.id.sort_linear);
		LinearLayout pop_attr_linear = (LinearLayout) pop.findViewById(R.id.lesson_attrs);
		RadioGroup pop_sort = (RadioGroup) pop.findViewById(R.id.sort);
		final RadioButton pop_sort1 = (RadioButton) pop.findViewById(R.id.sort1);
		pop_sort1.setChecked(sort1.isChecked());
		final RadioButton pop_sort2 = (RadioButton) pop.findViewById(R.id.sort2);
		pop_sort2.setChecked(sort2.isChecked());
		pop_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkId) {
				if (pop_sort1.isChecked()){
					sort1.setChecked(true);
				}else{
					sort2.setChecked(true);
				}
			}
		});
		for (int i = 0; i < radios.length; i++) {
			LinearLayout scroll = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.lesson_hscroll, null);
			RadioGroup rg = (RadioGroup) scroll.findViewById(R.id.radio_group);
			for (int j = 0; j < radios[i].length; j++) {
				RadioButton rb = (RadioButton) LayoutInflater.from(
						getActivity()).inflate(R.layout.lesson_hscroll_radiobutton, null);
				rb.setText(radios[i][j].getText().toString());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				rg.addView(rb, layoutParams);
				rb.setChecked(radios[i][j].isChecked());
				// The tag holds the {row, column} of the header button this one mirrors.
				rb.setTag(new int[]{i, j});
			}
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					RadioButton rb = (RadioButton) pop.findViewById(checkedId);
					int[] position = (int[]) rb.getTag();
					radios[position[0]][position[1]].setChecked(true);
				}
			});
			pop_attr_linear.addView(scroll);
		}
		// The window attributes are read and set back unchanged; onDismiss later sets the alpha to
		// 1.
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		window.setAttributes(lp);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		 // An ACTION_UP below the top of the R.id.top view closes the popup. Returning false lets
		 // the buttons still get their touches.
		 pop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = pop.findViewById(R.id.top).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
	
		// Opened directly under the title bar.
		popupWindow.showAsDropDown(mTitle);
		popupWindow.update();
		popupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 1f;
						getActivity().getWindow().setAttributes(lp);
					}
				});
	}

	/**
	 * A row is either a TextView that carries the model as its tag or a view whose lesson_title
	 * child does. Any exception, such as a missing child or a tag of another type, gives null, and
	 * the item click then does nothing.
	 */
	private LessonModel getModel(View view) {
		LessonModel model = null;
		try {
			if (view instanceof TextView){
				model = (LessonModel) view.getTag();
			}else{
				model = (LessonModel) view.findViewById(R.id.lesson_title).getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

}
