/*
 * Builds the home tab: a header with an auto-scrolling banner pager, business news lines, one news
 * card and one activity card, over a sectioned lesson list that can be pulled to refresh. On start
 * it draws any cached IndexData first, then asks LessonService for fresh data; the Handler from
 * initHandler receives the reply and passes it to updateView, which fills the header and hands
 * lesson sections to IndexLessonAdapter. A single-thread scheduled executor posts a message every
 * five seconds, and the main-thread handler moves the pager one page on. onStart, onStop,
 * onDestroy and updateHeadView stop and replace that executor, which they all share.
 */
package com.la.controller.tab;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.IndexLessonAdapter;
import com.la.controller.AppContext;
import com.la.controller.BaseFragment;
import com.la.controller.consult.MoreConsulting;
import com.la.model.ArticleVo;
import com.la.model.IndexData;
import com.la.model.LessonModel;
import com.la.model.Link;
import com.la.service.bus.LessonService;
import com.la.util.ACache;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.la.view.PullToRefreshLayout;
import com.la.view.sticky.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/***
 * 首页
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(11)
public class IndexFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private static final String TAG = "IndexFragment.class";
	/**
	 * The what value ScrollTask sends; the handler in initView moves the pager forward for any
	 * message, whatever its what.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private View view;
	// 页面刷新
	private PullToRefreshLayout refreshLayout;
	// 列表
	private StickyListHeadersListView mListView;
	// 列表头
	private View headView;
	// 加载数据
	private ProgressBar progressBar;

	private ActionBarView mTitle;

	private ViewPager viewPager;
	private AdapterCycle cycle;
	private TextView viewTitle;
	private LinearLayout group;// tab
	/**
	 * One dot per banner link, rebuilt in updateHeadView. The selected dot is green and the rest
	 * are white.
	 */
	private ImageView tips[];// tab小的点
	private Handler handler;

	// ------------------------广告的标题---------------------------------//
	private Button more_consult;
	/**
	 * Kept from the last update so onPageSelected can map a pager position to a link and its
	 * title.
	 */
	private List<Link> links;
	private List<ArticleVo> businessNews;
	private List<ArticleVo> laActivities;
	private TextView businessNew1;
	private TextView businessNew2;
	// -------------------------------LA 新闻----------------------------//
	private RelativeLayout la_news;
	private RelativeLayout la_activity;
	private ImageView la_news_pic;
	private ImageView la_activity_pic;
	private TextView la_news_title;
	private TextView la_activity_title;
	private TextView la_news_date;
	private TextView la_activity_date;
	private List<ArticleVo> laNews;

	// ---------------------------------课程-----------------------------//
	private IndexLessonAdapter indexLessonAdapter;
	private LessonService lessonService;
	// ---------------------------------------------------------------//
	private DisplayImageOptions options;
	private Message ms;// 消息对象
	private AppContext appContext;
	private boolean isR = false;
	/**
	 * Set to false when cached data was drawn, so the first network load does not hide the list
	 * behind the progress bar.
	 */
	private boolean isShowPro = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_index, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache read in loadLocaData is keyed on this application object.
		appContext=(AppContext) getActivity().getApplication();
		lessonService = new LessonService(getActivity());
		initView();
		// Built before loadLocaData, because drawing cached data already loads images with these
		// options. Stub, empty-url and failed images all use lesson_00, and images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lesson_00).cacheInMemory()
				.showImageForEmptyUri(R.drawable.lesson_00)
				.showImageOnFail(R.drawable.lesson_00).cacheOnDisc().build();
		loadLocaData();
		loadData(false);
	}

	// 初始化
	private void initView() {
		mTitle = (ActionBarView) view.findViewById(R.id.title);
		mTitle.setTitle("示例商城");
		mTitle.setLeftImg(R.drawable.nav_user,
				new ActionBarView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						UIHelper.openPersonCenterIndex(getActivity());
					}

				});
		initNotError();
		// Created here on the main thread, so a message that ScrollTask sends from the executor
		// thread is handled on the UI thread, where the pager may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		};
		// Looked up in the activity rather than in this fragment's view, as is the progress bar
		// below.
		mListView = (StickyListHeadersListView) getActivity().findViewById(
				R.id.index_list);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();// 获取屏幕宽度
		// The banner frame keeps a 2:1 shape: a 1080-pixel-wide screen gives a 540-pixel-high
		// frame.
		int height = width/2;// 广告高度
		headView = getActivity().getLayoutInflater().inflate(
				R.layout.tab_index_head, null);
		more_consult = (Button) headView.findViewById(R.id.more_consult_button);
		// The fragment's onClick acts only on more_consult_button. For the news views, the
		// listeners set here are replaced by the ones updateHeadView installs once data arrives.
		more_consult.setOnClickListener(this);
		businessNew1 = (TextView) headView.findViewById(R.id.businessNew1);
		businessNew1.setOnClickListener(this);
		businessNew2 = (TextView) headView.findViewById(R.id.businessNew2);
		businessNew2.setOnClickListener(this);
		la_news = (RelativeLayout) headView.findViewById(R.id.la_news);
		la_news.setOnClickListener(this);
		la_activity = (RelativeLayout) headView.findViewById(R.id.la_activity);
		la_activity.setOnClickListener(this);
		la_news_pic = (ImageView) headView.findViewById(R.id.la_news_pic);
		la_activity_pic = (ImageView) headView
				.findViewById(R.id.la_activity_pic);
		la_news_title = (TextView) headView.findViewById(R.id.la_news_title);
		la_activity_title = (TextView) headView
				.findViewById(R.id.la_activity_title);
		la_news_date = (TextView) headView.findViewById(R.id.la_news_date);
		la_activity_date = (TextView) headView
				.findViewById(R.id.la_activity_date);
		
		FrameLayout fra=(FrameLayout) headView.findViewById(R.id.fra);
		
		indexLessonAdapter = new IndexLessonAdapter(getActivity());
		group = (LinearLayout) headView.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) headView.findViewById(R.id.viewpager);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		fra.setLayoutParams(params);
		mListView.addHeaderView(headView);
		mListView.setAdapter(indexLessonAdapter);
		refreshLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.refreshable_view));
		refreshLayout.setOnRefreshListener(this);
		progressBar = (ProgressBar) getActivity().findViewById(
				R.id.index_noti_pro);
		viewPager.setOnPageChangeListener(this);
	}

	private void updateHeadView(List<Link> links,
			List<ArticleVo> businessNews, List<ArticleVo> laNews,
			List<ArticleVo> laActivities) {
		// Final copies for the anonymous click listeners below, which read the lists when clicked.
		final List<ArticleVo> businessNews_f = businessNews;
		final List<ArticleVo> laNews_f = laNews;
		final List<ArticleVo> laActivities_f = laActivities;
		this.links = links;
		this.businessNews = businessNews;
		this.laActivities = laActivities;
		this.laNews = laNews;
		// 滑动图片
		group.removeAllViews();
		tips = new ImageView[links.size()];
		for (int i = 0; i < tips.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.color.green);
			} else {
				tips[i].setBackgroundResource(R.color.white);
			}
			group.addView(imageView);
		}
		viewTitle = (TextView) headView.findViewById(R.id.view_title);
		//----------定时器---------------
		if (sechExecutorService != null) {
			sechExecutorService.shutdown();
		}
		sechExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after one second, then one every five seconds.
		sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		// A new adapter is made on every update instead of giving new data to the old one.
		cycle = new AdapterCycle(getActivity());
		viewPager.setAdapter(cycle);
		cycle.setData(links);
		// Start near the middle of the huge page range so the user can swipe both ways, aligned so
		// that position % size is 0. For example, with 4 links, Integer.MAX_VALUE / 2 is
		// 1073741823 and 1073741823 % 4 is 3, so the start is 1073741820, which shows the first
		// link. With no links there are no pages and nothing to align.
		if (links.size() > 0) {
			int n = Integer.MAX_VALUE / 2 % links.size();
			int itemPosition = Integer.MAX_VALUE / 2 - n;
			viewPager.setCurrentItem(itemPosition);
		}
		// -------------------------------------- 新闻----------------
		if (businessNews != null && businessNews.size() == 2) {
			businessNew1.setText(businessNews.get(0).getTitle());
			businessNew2.setText(businessNews.get(1).getTitle());
			businessNew1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openConsultDetail(getActivity(),
							businessNews_f.get(0), false);
				}
			});
			businessNew2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openConsultDetail(getActivity(),
							businessNews_f.get(1), false);
				}
			});
		}
		// -----------------------------------LA新闻------------------------------------------------------------
		if (laNews != null && laNews.size() > 0) {
			la_news_title.setText(laNews.get(0).getTitle());
			imageLoader.displayImage(laNews.get(0).getImageUrl(), la_news_pic,
					options);
			la_news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openConsultDetail(getActivity(), laNews_f.get(0),
							false);
				}
			});
		}
		// -------------------------------------LA 活动---------------------------------------------------------
		if (laActivities != null && laActivities.size() > 0) {
			la_activity_title.setText(laActivities.get(0).getTitle());
			imageLoader.displayImage(laActivities.get(0).getImageUrl(),
					la_activity_pic, options);
			la_activity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openConsultDetail(getActivity(),
							laActivities_f.get(0), false);
				}
			});
		}
	}

	private void loadData(final boolean isRefresh) {
		// Only a first load shows the progress bar in place of the list, and only if no cached
		// data was drawn. A pull-to-refresh keeps the list visible and ends through refreshFinish.
		if(!isRefresh&&isShowPro){
			progressBar.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
		lessonService.getLessonIndex(getActivity(), initHandler(isRefresh));
	}

	/**
	 * Each call makes a new Handler that remembers whether its request was a refresh. Banner
	 * clicks on lesson links also use it, with false.
	 */
	private Handler initHandler(final boolean isRefresh) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that comes after the fragment has left its activity has nothing to update.
				if (getActivity() == null) {
					return;
				}
				if (msg != null) {
					// what 0 means success. With arg1 4, obj is a LessonModel that is opened as a
					// video. Otherwise obj is the IndexData for the whole page.
					if (msg.what == 0) {
						if (msg.arg1 == 4) {
							UIHelper.openLessonVideo(getActivity(),
									(LessonModel) msg.obj);
						} else {
							updateView((IndexData) msg.obj);
							changShowNotError(false);
							if(isRefresh){
								// SUCCEED ends the pull-to-refresh as a success. The FAIL in the
								// error branch ends it as a failure.
								refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							}else{
								refreshLayout.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}
						}
					} else {
						// On failure the error state is shown, and the refresh or the first-load
						// progress bar is ended the same way as on success.
						changShowNotError(true);
						if(isRefresh){
							refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						}else{
							refreshLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			}
		};
	}
	private void loadLocaData(){
		//-----------从缓存中拿出来数据
		ACache mASimpleCache = ACache.get(appContext);
		// Reads the object stored under "key". A value that is not an IndexData fails the cast,
		// and the exception is dropped, so the page just waits for network data.
		Object seria = mASimpleCache.getAsObject("key");
		if (seria != null) {
			try {
				IndexData locData=(IndexData) seria;
				isShowPro=false;
				updateView(locData);
			}catch(Exception e){
				 
			}
		}
	}
	/**
	 * The header is rebuilt only when the links list is not null. The lesson sections are rebuilt
	 * on every non-null update.
	 */
	private void updateView(IndexData iData) {//更新了数据
		if (iData != null) {
			// 头部分
			if (iData.getLinks() != null) {
				updateHeadView(iData.getLinks(), iData.getBusinessNews(),
						iData.getLaNews(), iData.getLaActivities());
			}
			// Each section is a one-entry map from section number to lessons, and null or empty
			// sections are skipped. A list's position can therefore differ from its key: with
			// lessons1 empty, the keys 0, 2 and 3 sit at positions 0, 1 and 2.
			List<Map<Integer, List<LessonModel>>> lists = new ArrayList<Map<Integer, List<LessonModel>>>();
			if (iData.getLessons0() != null && iData.getLessons0().size() > 0) {
				Map<Integer, List<LessonModel>> section0 = new HashMap<Integer, List<LessonModel>>();
				section0.put(0, iData.getLessons0());
				lists.add(section0);
			}
			if (iData.getLessons1() != null && iData.getLessons1().size() > 0) {
				Map<Integer, List<LessonModel>> section1 = new HashMap<Integer, List<LessonModel>>();
				section1.put(1, iData.getLessons1());
				lists.add(section1);
			}
			if (iData.getLessons2() != null && iData.getLessons2().size() > 0) {
				Map<Integer, List<LessonModel>> section2 = new HashMap<Integer, List<LessonModel>>();
				section2.put(2, iData.getLessons2());
				lists.add(section2);
			}
			if (iData.getLessons3() != null && iData.getLessons3().size() > 0) {
				Map<Integer, List<LessonModel>> section3 = new HashMap<Integer, List<LessonModel>>();
				section3.put(3, iData.getLessons3());
				lists.add(section3);
			}
			indexLessonAdapter.setData(lists);
		}
	}

	/**
	 * 适配器
	 * 
	 * 
	 */
	public class AdapterCycle extends PagerAdapter {
		/**
		 * Set by setData. Every page reads it as position % mlist.size(), so one link fills every
		 * page when the list holds a single link.
		 */
		List<Link> mlist;
		private LayoutInflater mInflater;
		private Context mContext;

		public AdapterCycle(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<Link> list) {
			mlist = list;
			notifyDataSetChanged();
		}

		// 返回要滑动的VIew的个数
		@Override
		public int getCount() {
			// The pager reports Integer.MAX_VALUE pages so the banner seems endless. Every real
			// index is position % mlist.size(). With no data set, or an empty one, it has no pages.
			return mlist == null || mlist.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new ImageView tagged with its Link, so the click listener reads the
			// link from the clicked view.
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(mlist.get(position % mlist.size())
					.getImageUrl(), view, options);
			view.setTag(mlist.get(position % mlist.size()));
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Link link = (Link) view.getTag();
					if (link.getUrl().indexOf("lesson://") != -1) {
						lessonService.getLessonDetail(link.getUrl().substring(9), mContext, initHandler(false));
					} else {
						UIHelper.showWebApp(getActivity(), link.getUrl() + " ",
								true);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Maps the huge pager position back to a link index. With 4 links, position 1073741821 gives
	 * 1, so the second dot turns green and the second title is shown.
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setImageBackground(position % links.size());
		viewTitle.setText(links.get(position % links.size()).getTitle());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Marks only the dot at selectItems, and an index outside the range leaves every dot white.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.color.green);
			} else {
				tips[i].setBackgroundResource(R.color.white);
			}
		}
	}

	/**
	 * Runs on the executor thread and only sends a message. The page change itself happens in the
	 * handler on the main thread.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				handler.sendEmptyMessage(MSG_CHANGE_PHOTO);
			}
		}
	}

	/**
	 * A TextView carries its LessonModel as its tag. For any other view, the model is taken from
	 * the tag of its video_title child.
	 */
	private LessonModel getModel(View view) {
		LessonModel lessonModel;
		if (view instanceof TextView) {// 课程
			lessonModel = (LessonModel) view.getTag();
		} else {// 视频
			lessonModel = (LessonModel) view.findViewById(R.id.video_title)
					.getTag();
		}
		return lessonModel;
	}

	@Override
	public void onStart() {
		// onStop shut the executor down, and a shut-down executor cannot be reused, so a new one
		// is made here. It is only started when the pager already holds pages. One that a reply
		// started while stopped is shut down first.
		if (viewPager.getChildCount() > 1) {
			if (sechExecutorService != null) {
				sechExecutorService.shutdown();
			}
			sechExecutorService = Executors.newSingleThreadScheduledExecutor();  
			sechExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
					TimeUnit.SECONDS);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops the banner timer while the fragment is not visible, and onStart makes a new one.
		if (sechExecutorService != null) {
			sechExecutorService.shutdown();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (sechExecutorService != null) {
			sechExecutorService.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Only the more-consult button is handled here. It opens the MoreConsulting screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_consult_button:
			Intent intent = new Intent(getActivity(), MoreConsulting.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		changShowNotError(false);
		loadData(true);
	}

	/**
	 * Pulling up to load more does nothing on this tab.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	// ---------------------------------------------------------------------------//

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Null until updateHeadView or onStart first creates it. Each creator stops the previous
	 * executor before replacing it.
	 */
	private ScheduledExecutorService sechExecutorService;

}
