/*
 * Plays a lesson video and shows the lesson's detail and comment fragments under it, with favour,
 * download and share buttons. onCreate reads the extras, builds the views, starts playback and
 * then requests the lesson detail. LessonService answers through the shared handler, which tells
 * replies apart by arg1: 4 for detail, 3 for favour. A detail reply replaces lessonModel and
 * pushes it into both fragments. A favour reply flips the local flag and broadcasts the changed
 * model.
 */
package com.la.controller.index;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.DownloadVideo;
import com.la.model.LessonModel;
import com.la.service.bus.LessonService;
import com.la.util.Config;
import com.la.util.DownloadService;
import com.la.util.NetUtils;
import com.la.util.PopupwindowHelper;
import com.la.util.Share2Thrid;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

/**
 * 听课页面：播放视频，课程详情 / 课程评论，收藏与下载。
 * 由课程列表打开时带 lessonModel + vid，由下载列表打开时带 downloadVideo + vid + path（本地文件）。
 * 两个 Fragment 由构造函数取课程，所以旋转屏幕时本页不能重建（清单中的 configChanges）。
 */
public class LessonVideo extends BaseActivityManager implements View.OnClickListener {

	/**
	 * Null when the page is opened from the download list, until a detail reply replaces it; the
	 * buttons that dereference it stay disabled while it is null.
	 */
	private LessonModel lessonModel;
	/**
	 * Non-null marks a page opened from the download list; it hides the download button and
	 * supplies the lesson id for loadData.
	 */
	private DownloadVideo downloadVideo;
	private String vid;
	/**
	 * Local file path; when set it wins over vid in play.
	 */
	private String path;

	private LessonService lessonService;

	private VideoView videoView;
	private Button btnFavor;
	private Button btnDownload;
	/**
	 * Created each time the share button is pressed; shareListener dismisses the latest one.
	 */
	private PopupWindow sharePop;

	private LessonDetail_F lessonDetail;
	private AccessDetail_F accessDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_video);
		lessonService = new LessonService(mContext);

		Intent intent = getIntent();
		lessonModel = (LessonModel) intent.getSerializableExtra("lessonModel");
		downloadVideo = (DownloadVideo) intent.getSerializableExtra("downloadVideo");
		vid = intent.getStringExtra("vid");
		path = intent.getStringExtra("path");

		initActionBarView(lessonModel != null ? lessonModel.getTitle()
				: (downloadVideo != null ? downloadVideo.getTitle() : "课程"));
		mActionBarView.setRightButton("分享", new ActionBarView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				sharePop = PopupwindowHelper.getPopupwindowHelper().selectSharePopupWindow(
						LessonVideo.this, shareListener);
			}
		});
		// initView must run first, since play uses videoView and the handler uses both fragments
		// and both buttons.
		initView();
		play();
		loadData();
	}

	private void initView() {
		videoView = (VideoView) findViewById(R.id.video_view);
		btnFavor = (Button) findViewById(R.id.lesson_favor);
		btnDownload = (Button) findViewById(R.id.lesson_download);
		btnFavor.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		// 已下载的视频不再提供下载
		if (downloadVideo != null) {
			btnDownload.setVisibility(View.GONE);
		} else {
			// Enabled only once a lesson is known, because the click handler reads its video id
			// and title.
			btnDownload.setEnabled(lessonModel != null);
		}
		updateFavor();

		// Both fragments receive the current model, which may be null, and later get the server
		// copy through update.
		lessonDetail = new LessonDetail_F(lessonModel);
		accessDetail = new AccessDetail_F(lessonModel);
		FragmentManager fm = getSupportFragmentManager();
		// Both fragments share one container; the comment fragment starts hidden, so the detail
		// tab shows first.
		fm.beginTransaction().add(R.id.lesson_container, lessonDetail)
				.add(R.id.lesson_container, accessDetail).hide(accessDetail)
				.commit();
		// Runs the queued add at once instead of leaving it for a later main-thread pass.
		fm.executePendingTransactions();

		RadioGroup tabs = (RadioGroup) findViewById(R.id.lesson_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs only hides and shows, so each fragment keeps its state.
				if (checkedId == R.id.lesson_tab_access) {
					getSupportFragmentManager().beginTransaction()
							.hide(lessonDetail).show(accessDetail).commit();
				} else {
					getSupportFragmentManager().beginTransaction()
							.hide(accessDetail).show(lessonDetail).commit();
				}
			}
		});
	}

	/**
	 * 有本地文件时播放本地文件，否则按 vid 播放视频服务器上的视频（移动网络下须在设置中允许非WiFi观看）
	 */
	private void play() {
		videoView.setMediaController(new MediaController(this));
		if (path != null) {
			videoView.setVideoPath(path);
		} else if (vid != null) {
			// Playback is refused only on mobile data without WiFi when the setting disallows it;
			// with no connection at all the URI is still set.
			if (!NetUtils.isWifiConnected(mContext) && NetUtils.isMobileConnected(mContext)
					&& !SharedPrefenceOperat.getNetwork(mContext)) {
				UIHelper.showToast(mContext, "你已在设置中设定非WIFI不能观看视频");
				return;
			}
			// The address is the VIDEO_URL property, then vid, then ".mp4", so vid "123" gives an
			// address ending in "123.mp4"; with the property missing, the empty default leaves
			// just "123.mp4".
			videoView.setVideoURI(Uri.parse(Config.getProperty("VIDEO_URL", "") + vid + ".mp4"));
		} else {
			// With neither a path nor a vid there is nothing to play, so focus and start are
			// skipped.
			return;
		}
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void loadData() {
		// Takes the id from the lesson, else from the downloaded video's lesson id; with neither,
		// no request is sent.
		String id = lessonModel != null ? lessonModel.getId()
				: (downloadVideo != null ? downloadVideo.getLessonId() : null);
		if (id != null) {
			lessonService.getLessonDetail(id, mContext, handler);
		}
	}

	private void updateFavor() {
		// Disabled while there is no lesson, because onClick reads lessonModel.getId().
		btnFavor.setEnabled(lessonModel != null);
		btnFavor.setText(lessonModel != null && lessonModel.isFavored() ? "已收藏" : "收藏");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lesson_favor:
			// Asks for the opposite of the current state; the flag itself changes only when the
			// reply arrives in case 3.
			lessonService.lessonFavor(lessonModel.getId(), !lessonModel.isFavored(), mContext, handler);
			break;
		case R.id.lesson_download:
			DownloadVideo video = new DownloadVideo();
			video.setVid(lessonModel.getVideoId());
			video.setLessonId(lessonModel.getId());
			video.setLessonImgURL(lessonModel.getImageUrl());
			video.setTitle(lessonModel.getTitle());
			// A new entry starts at state 0; addDown's return value decides which toast is shown.
			video.setState(0);
			if (DownloadService.addDown(video)) {
				UIHelper.showToast(mContext, "已加入下载列表");
			} else {
				UIHelper.showToast(mContext, "未加入下载列表");
			}
			break;
		default:
			break;
		}
	}

	/** 分享面板：微信好友或朋友圈，选后关闭面板 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Share2Thrid.showShare(mContext, false,
					v.getId() == R.id.share_wechat ? "Wechat" : "WechatMoments", false);
			sharePop.dismiss();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				switch (msg.arg1) {
				case 4: // 课程详情
					// A null payload leaves the page as it is.
					if (msg.obj == null) {
						break;
					}
					lessonModel = (LessonModel) msg.obj;
					mActionBarView.setTitle(lessonModel.getTitle());
					lessonDetail.update(lessonModel);
					accessDetail.update(lessonModel);
					// The download button stays hidden on a page opened from the download list.
					if (downloadVideo == null) {
						btnDownload.setEnabled(true);
					}
					updateFavor();
					break;
				case 3: // 收藏或取消收藏
					// The flag is flipped locally to match the request sent from onClick rather
					// than read from the reply.
					lessonModel.setIsFavored(!lessonModel.isFavored());
					updateFavor();
					UIHelper.showToast(mContext, lessonModel.isFavored() ? "收藏成功" : "已取消收藏");
					// Sends the updated model so other screens listening for this action can
					// refresh their copy.
					Intent intent = new Intent("ACTION_LESSON_FAVOR_OR_UNFAVOR");
					intent.putExtra("lessonModel", lessonModel);
					sendBroadcast(intent);
					break;
				default:
					break;
				}
			} else if (msg.what == -1 && msg.arg1 == 4 && msg.obj instanceof String) {
				UIHelper.showToast(mContext, (String) msg.obj);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Stops the player before the base teardown, so playback ends with the page.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
