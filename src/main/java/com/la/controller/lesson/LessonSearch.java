/*
 * Lesson search screen: typing a keyword runs a paged lesson query through LessonService, and the
 * replies arrive on a Handler that fills a CustomListView. Recent and hot keywords are shown in
 * two grids, and tapping one copies it into the search box, which starts a new query. Pressing the
 * search button stores the keyword in a comma-separated history preference and swaps the keyword
 * panels for the results list. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, and it keeps the favored flag of listed lessons in step with changes made elsewhere.
 */
package com.la.controller.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.HistorySearchAdapter;
import com.la.adapter.HotSearchAdapter;
import com.la.adapter.LessonAdapter;
import com.la.controller.BaseActivity;
import com.la.model.LessonAttribute;
import com.la.model.LessonModel;
import com.la.model.SearchAutoData;
import com.la.model.SettingsModel;
import com.la.service.bus.LessonService;
import com.la.service.bus.UserCenterService;
import com.la.service.http.PageResponse;
import com.la.util.ACache;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LessonSearch extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "LessonSearch.class";

	private LinearLayout rl_search;

	private List<LessonAttribute> attrs;
	private EditText term;
	private Button search_bt, hide;

	private HistorySearchAdapter historyAdapter;
	private GridView historyGrid;
	private HotSearchAdapter hotSearchAdapter;
	private GridView hotGrid;

	public static final String SEARCH_HISTORY = "search_history";
	public static final String SEARCH_HOT = "hot_history";
	
	private List<String> hotSearch;  
	private CustomListView listView;

	private RelativeLayout search_reecord,history_layout;
	private View footerView;


	private LessonService lessonService;
	/**
	 * Index of the last result page shown: the first query asks for page 0, and each load-more
	 * asks for pageNumber + 1.
	 */
	private int pageNumber=0;
	private int pageSize = 20;
	private LessonAdapter lessonAdapter;

	private DisplayImageOptions options;
	private List<SettingsModel> settingsModel;
	private UserCenterService userService;

	private LessonFavorBro bro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_search);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		lessonService = new LessonService(mContext);
		options = initImageLoad(false, R.drawable.lesson_00);

		saveSearchHot();//预存一下之前加载的热门搜索
		// Runs after options and lessonService are set, because initView passes options to the
		// adapter and its listeners call lessonService.
		initView();
		
		registerBro();
	}
	

	private void registerBro() {
		bro=new LessonFavorBro();
		IntentFilter filter = new IntentFilter();
		// A high priority places this receiver early among receivers of the same ordered
		// broadcast.
		filter.setPriority(1000);
		filter.addAction("ACTION_LESSON_FAVOR_OR_UNFAVOR");
		registerReceiver(bro, filter);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBro in onCreate, because unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(bro);
	}


	private void initView() {
		rl_search = (LinearLayout) findViewById(R.id.rl_search);
		search_reecord = (RelativeLayout) findViewById(R.id.search_reecord);
		history_layout = (RelativeLayout) findViewById(R.id.history_layout);

		search_bt = (Button) findViewById(R.id.search_bt);
		term = (EditText) findViewById(R.id.term);
		hide = (Button) findViewById(R.id.hide);

		hide.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.lesson_search_lsitview);
		lessonAdapter = new LessonAdapter(mContext, options);
		listView.setAdapter(lessonAdapter);
		
		term.requestFocus();
		term.setFocusable(true);

		historyAdapter = new HistorySearchAdapter(this, this);
		historyGrid = (GridView) findViewById(R.id.lesson_history_search);
		historyGrid.setAdapter(historyAdapter);

		// init reads the history preference and hides history_layout, so that view must be looked
		// up before this call.
		init();
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchAutoData searchAutoData = (SearchAutoData)historyAdapter.getItem(position);
				String keyWords = searchAutoData.getContent();
				// Setting the text fires the TextWatcher, so a tapped keyword starts a search at
				// once.
				term.setText(keyWords);
			}
		});

		hotSearchAdapter = new HotSearchAdapter(mContext, this);
		hotGrid = (GridView) findViewById(R.id.lesson_hot_search);
		hotGrid.setAdapter(hotSearchAdapter);
		hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchAutoData searchAutoData = (SearchAutoData)hotSearchAdapter.getItem(position);
				String keyWords = searchAutoData.getContent();
				term.setText(keyWords);
			}
		});

		search_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSearchHistory();
				// The search button only saves the keyword and switches panels; the results were
				// already loaded while typing.
				search_reecord.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(term.getWindowToken(), 0);
		term.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty change starts a fresh first-page query, so typing "java" sends
				// four requests. An emptied box sends none and leaves the keyword panels showing.
				if (!StringUtils.isEmpty(term.getText().toString())) {
					listView.mEndRootView.setVisibility(View.GONE);
					pageNumber = 1;
					listView.setSelection(0);
					loadData(term.getText().toString());
					hide.setVisibility(View.GONE);
					search_bt.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, so the panels and the hide button come back until
				// onTextChanged or the search button switches them again.
				hide.setVisibility(View.VISIBLE);
				search_bt.setVisibility(View.GONE);
				search_reecord.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		



		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LoadMore(term.getText().toString());
			}
		});
		// Refresh stays off; load-more stays off until updateView gets a first page that is not
		// the last.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.mEndRootView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getModel returns null for rows without a LessonModel tag, and a tap on those
				// rows does nothing.
				if(null != getModel(view)){
					UIHelper.openLessonVideo(mContext, getModel(view));
				}		
			}
		});

		// Inflated without a parent so it can be added as a list footer when a search reaches its
		// last page.
		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.no_data, null);
		
	}

	private void loadData(String keyworld) {
		// Always asks for page 0, and the reply goes to a first-page Handler that replaces the
		// adapter data.
		lessonService.getLessonList(keyworld, "0", pageSize + "", null,
				null, mContext, initHandler(true));
	}

	private void LoadMore(String keyworld) {
		// Asks for the page after the last one shown; pageNumber is only advanced once the reply
		// arrives in updateView.
		lessonService.getLessonList(keyworld, pageNumber+1 +"",
				pageSize + "", null, null, mContext,
				initHandler(false));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hide:
			onFinish();
			break;
		default:
			break;
		}

	}
	/**
	 * A TextView carries its own LessonModel tag; other rows carry it on their lesson_title child.
	 * Any exception here, such as a missing child or a tag of another type, yields null.
	 */
	private LessonModel getModel(View view) {
		LessonModel model = null;
		try {
			model = view instanceof TextView ? ((LessonModel) (view.getTag()))
					:((LessonModel) (view.findViewById(R.id.lesson_title).getTag()));
		} catch (Exception e) {
		}
		return model;
	}
	/**
	 * isFrist selects whether replies replace the list or append to it. A what of 0 carries a
	 * PageResponse. A what of -2 only stops the refresh or load-more indicator, and other values
	 * are ignored.
	 */
	private Handler initHandler(final boolean isFrist) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 0) {
						updateView((PageResponse<LessonModel>) msg.obj, isFrist);
					} else if (msg.what == -2) {
						if (isFrist) {
							listView.onRefreshComplete();
						} else {
							listView.onLoadMoreComplete();
						}
					}
				}
			}
		};
	}

	private void updateView(PageResponse<LessonModel> response, boolean isFrist) {
		// Removed first so that repeated searches never stack a second no-data footer.
		listView.removeFooterView(footerView);
		if (isFrist) {
			// A new search restarts paging, so the next load-more asks for page 1.
			pageNumber = 0;
		}
		if (isFrist && !response.isLast) {
			listView.setCanLoadMore(true);
			listView.mEndRootView.setVisibility(View.VISIBLE);
		}
		if (isFrist && response.isLast) {
			listView.setCanLoadMore(false);
			listView.mEndRootView.setVisibility(View.GONE);
			listView.removeFooterView(listView.mEndRootView);
			listView.addFooterView(footerView);

		}
		if (!isFrist) {
			// Example: after the first page (0), load-more asks for page 1, and on success
			// pageNumber becomes 1, so the next request asks for page 2.
			pageNumber++;
			listView.onLoadMoreComplete();
			if (response.isLast) {
				listView.setCanLoadMore(false);
				listView.mEndLoadTipsTextView.setText("没有更多了");
				listView.mEndRootView.setClickable(false);
				listView.addFooterView(footerView);

			}

		}
		// isFrist tells the adapter whether to replace its data or append to it.
		lessonAdapter.setData(response.data, isFrist);

	}

	private void saveSearchHistory() {
		String text = term.getText().toString().trim();
		if (text.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
			String longhistory = sp.getString(SEARCH_HISTORY, "");
			// Example: the stored value "a,b,c," splits into [a, b, c], because trailing empty
			// strings are dropped.
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				int i = 0;
				for (i = 0; i < history.size(); i++) {
					// A repeated keyword is moved rather than duplicated. With stored "a,b,c," a
					// search for "b" gives [b, a, c], which is saved as "b,a,c,".
					if (text.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, text);
				// After the insert at the front, index 6 holds the oldest entry, so the list keeps
				// at most six keywords.
				if (history.size() > 6) {
					history.remove(6);
				}
			}
			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}
		}
	}

	/**
	 * Overwrites the hot-keyword preference with the keywords cached under "lessonKeywords",
	 * joined by commas, or with nothing when none are cached.
	 */
	private void saveSearchHot() {
		SharedPreferences sp = getSharedPreferences(SEARCH_HOT, Context.MODE_PRIVATE);
		String longhistory = sp.getString(SEARCH_HOT, "");
		String[] tmpHistory = longhistory.split(",");
		ArrayList<String> history = new ArrayList<String>();
		hotSearch = (List<String>) ACache.get(mContext).getAsObject("lessonKeywords");
		// Nothing is cached before the first settings reply or after the cache expires.
		if (hotSearch != null)
			history.addAll(hotSearch);
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");
			}
			sp.edit().putString(SEARCH_HOT, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HOT, "").commit();
		}
	}

	private void init() {
		String longhistory = mContext.getSharedPreferences("search_history",
				Context.MODE_PRIVATE).getString("search_history", null);
		// The preference stays unset until the first search is saved, and only then is the history
		// panel left visible.
		if (null == longhistory) {
			history_layout.setVisibility(View.GONE);
		} 
	}
	
	
	private class LessonFavorBro extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("ACTION_LESSON_FAVOR_OR_UNFAVOR".equals(intent.getAction())){
				Object extra;
				try {
					extra = intent.getSerializableExtra("lessonModel");
				} catch (RuntimeException e) {
					return;
				}
				// A missing extra or an extra of another type is ignored instead of being cast.
				if (!(extra instanceof LessonModel)) {
					return;
				}
				LessonModel lesson=(LessonModel) extra;
				if (lesson.getId() == null || lessonAdapter.datas == null) {
					return;
				}
				// Only the first lesson with the same id is updated; lessons with other ids keep
				// their flag.
				for (LessonModel item : lessonAdapter.datas) {
					if(lesson.getId().equals(item.getId())){
						item.setIsFavored(lesson.isFavored());
						break;
					}

				}
				lessonAdapter.notifyDataSetChanged();
			}
			
		}
		
	}

}
