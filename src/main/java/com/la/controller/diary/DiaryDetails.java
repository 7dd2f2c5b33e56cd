/*
 * Shows one diary from the "diary" extra: a list header with author, content, images, position and
 * action buttons, comments below it via DiaryCommentAdapter, and an emoticon keyboard bar for
 * writing. DiaryService calls report back through a Handler whose msg.arg1 selects the operation,
 * and each success updates diary in place, redraws the header and comment list and sets the
 * activity result. A diary without an id is treated as local: nothing is fetched, favor and
 * comment are hidden, and delete only removes it from local storage. diaryComment remembers the
 * comment chosen in showRealsend until the send or popup action uses it.
 */
package com.la.controller.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener;
import com.keyboard.utils.EmoticonsRexgexUtils;
import com.la.R;
import com.la.adapter.DiaryCommentAdapter;
import com.la.adapter.DiaryGridAdapter;
import com.la.controller.BaseActivityManager;
import com.la.model.DiaryComment;
import com.la.model.DiaryModel;
import com.la.model.UserModel;
import com.la.service.bus.DiaryService;
import com.la.util.ClipHelper;
import com.la.util.DataUtils;
import com.la.util.DateUtil;
import com.la.util.DensityUtil;
import com.la.util.EmoticonsUtils;
import com.la.util.PopupwindowHelper;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日志详情：正文、图片、评论，收藏、删除、评论与回复。
 * 返回：14 + diary（有改动），19 + diary（已删除），31（删除了本地草稿）。
 */
public class DiaryDetails extends BaseActivityManager implements View.OnClickListener {

	private DiaryService diaryService;
	private DiaryModel diary;
	private DiaryComment diaryComment;
	private int gridItemWidth;

	private XhsEmoticonsKeyBoardBar kv_bar;
	private ListView listView;
	private DiaryCommentAdapter commentAdapter;
	private PopupWindow popupWindow;

	private ImageView user_icon;
	private TextView user_name;
	private TextView time;
	private TextView diary_text;
	private GridView diary_grid;
	private TextView position;
	private TextView diary_del;
	private TextView diary_favor;
	private TextView diary_comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_details);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		diaryService = new DiaryService(mContext);
		options = initImageLoad(true, R.drawable.avatar_user);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Four grid cells across the screen width less 40dp of margin; if dip2px turns 40dp into
		// 120px, a 1080px-wide screen gives (1080 - 120) / 4 = 240px per cell.
		gridItemWidth = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(mContext, 40)) / 4;
		diary = (DiaryModel) getIntent().getSerializableExtra("diary");
		// Without the extra there is nothing to show, so the activity finishes before any view is
		// built.
		if (diary == null) {
			onFinish();
			return;
		}
		initView();
		updateView();
		// Only diaries already on the server have details to fetch; the passed copy is shown first
		// and replaced when case 1 arrives.
		if (!isLocal()) {
			loadData();
		}
	}

	/** 未上传的日志（草稿或发送中）没有id */
	private boolean isLocal() {
		return StringUtils.isEmpty(diary.getId());
	}

	/**
	 * Returns false when nobody is logged in or the user has no id, so such a user never owns a
	 * diary or comment here.
	 */
	private boolean isMine(String userId) {
		UserModel user = appContext.getLoginUserInfo();
		return user != null && user.getId() != null && user.getId().equals(userId);
	}

	private void initView() {
		initActionBarView("日志详情");
		View headView = LayoutInflater.from(mContext).inflate(R.layout.diary_details_head, null);
		user_icon = (ImageView) headView.findViewById(R.id.user_icon);
		user_name = (TextView) headView.findViewById(R.id.user_name);
		time = (TextView) headView.findViewById(R.id.time);
		diary_text = (TextView) headView.findViewById(R.id.diary_text);
		diary_grid = (GridView) headView.findViewById(R.id.diary_grid);
		position = (TextView) headView.findViewById(R.id.position);
		diary_del = (TextView) headView.findViewById(R.id.diary_del);
		diary_favor = (TextView) headView.findViewById(R.id.diary_favor);
		diary_comment = (TextView) headView.findViewById(R.id.diary_comment);
		diary_del.setOnClickListener(this);
		diary_favor.setOnClickListener(this);
		diary_comment.setOnClickListener(this);
		user_icon.setOnClickListener(this);
		user_name.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.comment_list);
		// The header is added as a non-selectable list header, so it scrolls together with the
		// comments.
		listView.addHeaderView(headView, null, false);
		commentAdapter = new DiaryCommentAdapter(this, diary);
		listView.setAdapter(commentAdapter);

		kv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
		kv_bar.setBuilder(EmoticonsUtils.getBuilder(mContext));
		kv_bar.setOnKeyBoardBarViewListener(new KeyBoardBarViewListener() {
			@Override
			public void OnVideoBtnClick() {
			}

			@Override
			public void OnSendBtnClick(String msg) {
				// Messages longer than 250 by StringUtils.length are refused with a toast and
				// nothing is sent.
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
		if (isLocal()) {
			// 未上传的日志不能评论、收藏
			diary_favor.setVisibility(View.GONE);
			diary_comment.setVisibility(View.GONE);
		}
	}

	private void updateView() {
		// Same avatar rule as the diary list: a bundled avatar when only an avatar key exists,
		// otherwise the thumbnail URL through the image loader.
		if (StringUtils.isEmpty(diary.getAvatarThumbnail()) && !StringUtils.isEmpty(diary.getAvatar())) {
			user_icon.setImageResource(appContext.getAvatars().get(diary.getAvatar()));
		} else {
			imageLoader.displayImage(diary.getAvatarThumbnail(), user_icon, options);
		}
		user_name.setText(diary.getUsername());
		time.setText(DateUtil.compareNow(diary.getCreatedTime()));
		diary_text.setText(diary.getContent());
		SpannableStringBuilder style = new SpannableStringBuilder(diary_text.getText());
		style.clearSpans();
		EmoticonsRexgexUtils.setTextFace(this, diary_text, diary.getContent(), style, -2, -2);
		diary_text.setText(style);
		if (diary.getImageThumbnails() != null && diary.getImageThumbnails().size() > 0) {
			diary_grid.setVisibility(View.VISIBLE);
			diary_grid.setAdapter(new DiaryGridAdapter(mContext, gridItemWidth,
					diary.getImageThumbnails(), diary.getImages(), null));
		} else {
			diary_grid.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(diary.getPosition())) {
			position.setVisibility(View.GONE);
		} else {
			position.setVisibility(View.VISIBLE);
			position.setText(diary.getPosition());
		}
		// A local diary shows delete only when its state is 2; a server diary shows it only to its
		// author.
		if (isLocal()) {
			diary_del.setVisibility(diary.getState() == 2 ? View.VISIBLE : View.GONE);
		} else {
			diary_del.setVisibility(isMine(diary.getUserId()) ? View.VISIBLE : View.GONE);
		}
		diary_favor.setText(diary.isFavored() ? "取消收藏" : "收藏");
		// For example three comments show "评论(3)", and zero shows plain "评论".
		diary_comment.setText(diary.getCommented() > 0 ? "评论(" + diary.getCommented() + ")" : "评论");
	}

	@Override
	public void loadData() {
		diaryService.getDiaryDetail(diary.getId(), mContext, initHandler());
	}

	/** 日志有改动时带回给列表 */
	private void setChanged() {
		// Result 14 carries the whole updated diary so the list can replace its copy; later calls
		// simply overwrite the pending result.
		Intent intent = new Intent();
		intent.putExtra("diary", diary);
		setResult(14, intent);
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 0 is handled; any other value is dropped without feedback.
				if (msg.what != 0) {
					return;
				}
				switch (msg.arg1) {
				case 1: // 详情
					// A null detail result keeps the copy already on screen.
					if (msg.obj != null) {
						diary = (DiaryModel) msg.obj;
						updateView();
						commentAdapter.setData(diary, true);
					}
					break;
				case 3: // 评论成功
					DiaryComment comment = (DiaryComment) msg.obj;
					// The returned comment is given the current user's avatar and the local time
					// before it is appended, and the count is raised by hand instead of reloading
					// the diary.
					comment.setAvatarThumbnail(appContext.getLoginUserInfo().getAvatarThumbnail());
					comment.setCreatedTime(new Date());
					if (diary.getComments() == null) {
						diary.setComments(new ArrayList<DiaryComment>());
					}
					diary.getComments().add(comment);
					diary.setCommented(diary.getCommented() + 1);
					commentAdapter.setData(diary, true);
					updateView();
					setChanged();
					break;
				case 4: // 收藏/取消收藏
					// The favored flag is flipped locally after success, matching the negated
					// value sent from onClick.
					diary.setIsFavored(!diary.isFavored());
					UIHelper.showToast(mContext, diary.isFavored() ? "收藏成功" : "已取消收藏");
					updateView();
					setChanged();
					break;
				case 5: // 删除评论
					// Removal relies on msg.obj matching, by equals, a comment held in diary's
					// list; the count is then lowered by one.
					diary.getComments().remove(msg.obj);
					diary.setCommented(diary.getCommented() - 1);
					commentAdapter.setData(diary, true);
					updateView();
					setChanged();
					break;
				case 6: // 删除日志
					Intent intent = new Intent();
					intent.putExtra("diary", diary);
					// Result 19 returns the deleted diary so the caller can drop it, then the
					// screen closes.
					setResult(19, intent);
					onFinish();
					break;
				}
			}
		};
	}

	/**
	 * DiaryCommentAdapter调用：长按或点自己的评论弹出复制/删除，点别人的评论回复，comment为空时评论日志。
	 */
	public void showRealsend(DiaryComment diaryComment, View v, boolean isLongPress) {
		// Remembered so that a later send replies to this comment or the popup's copy and delete
		// act on it; null means a plain comment on the diary.
		this.diaryComment = diaryComment;
		if (diaryComment == null) {
			kv_bar.showRel("评论");
		} else if (isLongPress || isMine(diaryComment.getUserId())) {
			popupWindow = PopupwindowHelper.getPopupwindowHelper().creatPicPopupWindow(mContext, this, v,
					isMine(diaryComment.getUserId()), popClickListener);
		} else {
			kv_bar.showRel("回复" + diaryComment.getUsername());
		}
	}

	private View.OnClickListener popClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_del:
				// The popup closes as soon as the request is sent; the list changes only when case
				// 5 comes back.
				diaryService.deleteComment(diaryComment, initHandler(), mContext);
				popupWindow.dismiss();
				break;
			case R.id.btn_copy:
				ClipHelper.copytextToClip(mContext, diaryComment.getContent());
				popupWindow.dismiss();
				break;
			}
		}
	};

	private void addComment(String comment) {
		// Sends the replied-to comment's user id, or null for a comment on the diary itself; the
		// bar is hidden right away without waiting for the result.
		diaryService.commentSave(diary.getId(), diaryComment != null ? diaryComment.getUserId() : null,
				comment, initHandler(), mContext);
		kv_bar.hideRel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diary_comment:
			showRealsend(null, v, false);
			break;
		case R.id.diary_favor:
			// Asks for the opposite of the current favored state.
			diaryService.diaryFavor(diary.getId(), !diary.isFavored(), initHandler(), mContext);
			break;
		case R.id.diary_del:
			if (isLocal()) {
				// 本地草稿：UIHelper打开前把列表里的同一实例存在DataUtils.delDiary
				DataUtils.removeDiary(DataUtils.delDiary != null ? DataUtils.delDiary : diary, mContext);
				DataUtils.delDiary = null;
				setResult(31);
				onFinish();
			} else {
				diaryService.delDiary(diary.getId(), initHandler(), mContext);
			}
			break;
		case R.id.user_icon:
		case R.id.user_name:
			// Tapping the author opens the user's own pushed list, or another user's list only
			// when the diary has a user id.
			if (isMine(diary.getUserId())) {
				UIHelper.openMyPushDiaryList(mContext);
			} else if (!StringUtils.isEmpty(diary.getUserId())) {
				UIHelper.openDiaryList(mContext, diary.getUserId(), diary.getUsername(), diary.getAvatarThumbnail());
			}
			break;
		}
	}
}
