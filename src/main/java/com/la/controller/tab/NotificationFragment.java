/*
 * Shows the logged-in user's notifications as a list with pull-to-refresh, paged load-more,
 * swipe-to-delete and tap-to-read. onActivityCreated creates the service, registers a broadcast
 * receiver, wires the views and then calls initData, which shows either a login prompt or starts
 * the first page request. Each service call gets its own Handler from initHandler, and its two
 * flags decide how the reply is applied through updateView and checkHavedata. The adapter's datas
 * list is shared state that deletes, reads and incoming broadcasts all change in place, after
 * which the adapter is told to redraw.
 */
package com.la.controller.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.la.R;
import com.la.adapter.NotificationAdapter;
import com.la.controller.AppContext;
import com.la.model.NotificationModel;
import com.la.service.bus.NotificationService;
import com.la.service.http.PageResponse;
import com.la.util.DensityUtil;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;
import com.la.view.swipe.SwipeLoadListView;
import com.la.view.swipe.SwipeMenu;
import com.la.view.swipe.SwipeMenuCreator;
import com.la.view.swipe.SwipeMenuItem;
import com.la.view.swipe.SwipeMenuListView;

public class NotificationFragment extends SherlockFragment {

	private final static String TAG = "NotificationFragment.class";
	
	private View view;
	
	private AppContext appContext;
	
	private ActionBarView mTitle ;	
	
	private LayoutInflater mInflater;
	
	// 内容listview
	private SwipeLoadListView mListView;
	/**
	 * messageAdapter.datas is the list the handler and the receiver edit directly, so it must stay
	 * the same object the adapter displays.
	 */
	private NotificationAdapter messageAdapter;
	/**
	 * Appended below the list once the last page is known, to show the end of the list.
	 */
	private View footerView;
	
	private TextView no_data;
	private TextView noti_no_login;
	private ProgressBar noti_pro;

	private NotificationService messageService;
	private MessageReceiver mMessageReceiver;
	/**
	 * Index of the last page appended; a first load resets it to 0, and it only grows when a later
	 * page arrives.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;
	
	public NotificationFragment() {
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_notification,container, false);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		appContext = (AppContext)this.getActivity().getApplication();
		// Service and receiver come before initView and initData because the click listeners and
		// the first request both use messageService.
		this.messageService = new NotificationService(this.getActivity());
		registerMessageReceiver();
		initView();
		initData();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		//初始化标题栏
		mTitle = (ActionBarView)view.findViewById(R.id.title);
		mTitle.setTitle("消息");
		mTitle.setLeftImg(R.drawable.nav_user, new ActionBarView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				UIHelper.openPersonCenterIndex(getActivity());
			}
		});
		
		// 获取屏幕参数
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE); 
		int mScreenWidth = wm.getDefaultDisplay().getWidth();
		
		// Looked up through the activity rather than view, so it depends on the fragment layout
		// already being attached, which holds by onActivityCreated.
		mListView = (SwipeLoadListView) getActivity().findViewById(R.id.msg_list);
		
		messageAdapter = new NotificationAdapter(this.getActivity());
		mListView.setAdapter(messageAdapter);
		mListView.setCanRefresh(true);
		// Load-more stays off until updateView learns from a first page that more pages exist.
		mListView.setCanLoadMore(false);
		
		mListView.setOnRefreshListener(new SwipeLoadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh hides the end row and passes false, so the full-screen
				// progress bar is not shown over the list.
				mListView.mEndRootView.setVisibility(View.GONE);
				loadData(false);
			}
			
		});
		
		mListView.setOnLoadListener(new SwipeLoadListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				LoadMore();
			}
			
		});
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(false);
		mListView.mEndRootView.setVisibility(View.GONE);
		
		noti_pro = (ProgressBar) getActivity().findViewById(R.id.noti_pro);		
		noti_no_login = (TextView) getActivity().findViewById(R.id.noti_no_login);		
		no_data = (TextView) getActivity().findViewById(R.id.noti_no_data);
		// Tapping the empty-list text retries the first page with the progress bar shown.
		no_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
		footerView=LayoutInflater.from(getActivity()).inflate(R.layout.no_data, null);
		footerView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                // Index 0 is the only menu item the creator above adds, the delete item.
                case 0:
                    // delete
                	messageService.delMessage(messageAdapter.datas.get(position),
            				getActivity(), initHandler(false, false));
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				try {
					// The model is read from the tag on the row's title view; any failure, such as
					// a missing tag, is swallowed and the tap does nothing.
					NotificationModel noti = (NotificationModel)itemView.findViewById(R.id.title).getTag();
					// Only unread items are sent to the server as read, but the detail screen
					// opens at once either way without waiting for the reply.
					if (!noti.getIsRead()) 
						messageService.readMessage(noti, getActivity(),
								initHandler(false, false));
					UIHelper.openMessageModel(getActivity(), noti);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Pairs with the registration made in onActivityCreated.
		getActivity().unregisterReceiver(mMessageReceiver);
	}

	/**
	 * 发起网络请求，获取我的消息数据
	 */
	private void initData(){
		// Without a logged-in user only the login prompt is shown and no request is made.
		if(appContext.getLoginUserInfo() == null)
		{
			mListView.setVisibility(View.GONE);
			no_data.setVisibility(View.GONE);
			noti_no_login.setVisibility(View.VISIBLE);
			noti_pro.setVisibility(View.GONE);
		}else
		{
			// The list stays hidden until checkHavedata runs on the reply.
			this.mListView.setVisibility(View.GONE);
			noti_no_login.setVisibility(View.GONE);
			no_data.setVisibility(View.GONE);
			loadData(true);
		}		
	}
	
	private void loadData(boolean showPro) {
		noti_pro.setVisibility(showPro?View.VISIBLE:View.GONE);
		no_data.setVisibility(View.GONE);
		// Always asks for page "0" with a first-page handler, so the reply replaces the list and
		// resets pageNumber.
		messageService.getMessageList("0", pageSize + "",
				this.getActivity(), this.initHandler(true, showPro));
	}

	private void LoadMore() {
		// Asks for the page after the last one appended; with pageNumber 0 this requests "1", and
		// a successful reply raises pageNumber to 1 so the next call asks for "2".
		messageService.getMessageList((pageNumber + 1) + "",
				pageSize + "", this.getActivity(),
				this.initHandler(false, false));
	}

	public void registerMessageReceiver() {
		// Drops any earlier receiver so repeated calls never leave two registered.
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("ACTION_NOTIFICATION_UPDATE");
		filter.addAction("ACTION_LOGUT_LOGIN");
		filter.addAction("ACTION_NOTIFICATION_READ");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		public void onReceive(android.content.Context context, Intent intent) {
			if ("ACTION_NOTIFICATION_UPDATE".equals(intent.getAction())) {
				// Both an update and a logout rerun initData, which switches to the login prompt
				// once no user is stored.
				NotificationFragment.this.initData();
			} else if ("ACTION_LOGUT_LOGIN".equals(intent.getAction())) {
				NotificationFragment.this.initData();
			} else if ("ACTION_NOTIFICATION_READ".equals(intent
					.getAction())) {
				NotificationModel noti = ((NotificationModel) intent
						.getSerializableExtra("noti"));
				if (noti != null) {
					// Items are matched by id, and only the first match is marked read.
					for (NotificationModel listed : messageAdapter.datas) {
						if (listed.getId().equals(noti.getId())) {
							listed.setIsRead(true);
							break;
						}
					}
					messageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * isFrist marks a reply to a first-page request; showPro marks that the full-screen progress
	 * bar was shown and must be swapped out.
	 */
	private Handler initHandler(final boolean isFrist,final boolean showPro) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that comes after the fragment has left its activity has nothing to update.
				if (getActivity() == null) {
					return;
				}
				if (msg != null) {
					if (msg.what == 0) {
						// With what 0, arg1 selects the reply kind: 3 a page of results, 2 a
						// deleted item, 1 an item marked read.
						if (msg.arg1 == 3) {
							updateView((PageResponse<NotificationModel>) msg.obj, isFrist);
						} else if (msg.arg1 == 2) {
							NotificationModel model = (NotificationModel) msg.obj;
							if (!model.getIsRead()) {
								int badge = SharedPrefenceOperat
										.getUnReadMsgNum(getActivity());
								// The stored unread count is lowered by one but never below zero,
								// so 3 becomes 2 and 0 stays 0; the broadcast then lets the badge
								// refresh.
								if (badge > 0) {
									SharedPrefenceOperat.setUnReadMsgnum(
											getActivity(), badge - 1);
								}
								Intent msgIntent = new Intent();
								msgIntent.setAction(
										"ACTION_UPDATE_BRADGE3");
								getActivity().sendBroadcast(msgIntent);
							}
							// Removal uses the model's equals against the adapter's list.
							messageAdapter.datas.remove(model);
							messageAdapter.notifyDataSetChanged();
						} else if (msg.arg1 == 1) {
							NotificationModel model = (NotificationModel) msg.obj;
							if (!model.getIsRead()) {
								int badge = SharedPrefenceOperat
										.getUnReadMsgNum(getActivity());
								if (badge > 0) {
									SharedPrefenceOperat.setUnReadMsgnum(
											getActivity(), badge - 1);
								}
								Intent msgIntent = new Intent();
								msgIntent
										.setAction(
												"ACTION_UPDATE_BRADGE3");
								getActivity().sendBroadcast(msgIntent);
							
								for (NotificationModel m : messageAdapter.datas) {
									// Compared by reference, so the item is only marked when the
									// reply carries the same instance the adapter holds.
									if (m == model) {
										m.setIsRead(true);
										break;
									}
								}
								messageAdapter.notifyDataSetChanged();
							}
						}
						// Runs after every successful reply, so deleting the last item shows the
						// empty-list text.
						checkHavedata(showPro);
					} else {
						// Any other what value ends the spinner: a failed first page also rechecks
						// the empty state, while a failed load-more only ends its footer spinner.
						if (isFrist) {
							mListView.onRefreshComplete();
							checkHavedata(showPro);
						}else
							mListView.onLoadMoreComplete();
					}
				}
			}
		};
	}
	
	private void checkHavedata(boolean showPro){
		// Only when the full-screen progress was shown does this also reveal the list and hide the
		// progress bar and login prompt.
		if (showPro) {
			mListView.setVisibility(View.VISIBLE);
			noti_no_login.setVisibility(View.GONE);
			noti_pro.setVisibility(View.GONE);
		}
		// A null or empty list shows the empty text instead of the list.
		if (messageAdapter.datas == null
				|| messageAdapter.datas.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			no_data.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateView(PageResponse<NotificationModel> response,boolean isFrist){
		// Removed first so repeated replies never add the footer twice.
		mListView.removeFooterView(footerView);
		if (isFrist) {
			pageNumber = 0;
			mListView.onRefreshComplete();
		}			
		// More pages exist, so load-more is enabled and the end row shown.
		if (isFrist && !response.isLast) {
			this.mListView.setCanLoadMore(true);
			this.mListView.mEndRootView.setVisibility(View.VISIBLE);
		}
		// A single-page result drops the end row and shows footerView instead.
		if (isFrist && response.isLast) {
			this.mListView.setCanLoadMore(false);
			this.mListView.mEndRootView.setVisibility(View.GONE);
			mListView.removeFooterView(mListView.mEndRootView);
			mListView.addFooterView(footerView);
		}
		if (!isFrist) {
			// Counts the appended page, e.g. 0 becomes 1 after the first load-more reply.
			pageNumber++;
			mListView.onLoadMoreComplete();
			if (response.isLast) {
				this.mListView.setCanLoadMore(false);
				this.mListView.mEndLoadTipsTextView.setText("没有更多了");
				this.mListView.mEndRootView.setClickable(false);
				mListView.addFooterView(footerView);
			}
		}			
		// The adapter gets the same isFrist flag along with the page data.
		messageAdapter.setData(response.data, isFrist);
	}
}
