/*
 * Composes a new diary from text, images picked from the device gallery and an optional place,
 * without uploading it. Picked images collect in selectBucket and are shown by the inner
 * ImgAdapter grid, whose last cell adds another image while tapping a picked image removes it.
 * Place and image picks arrive through onActivityResult. On send, content and image paths are
 * copied into a DiaryModel with state 1 and returned as the activity result before the screen
 * closes.
 */
package com.la.controller.diary.push;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.AddrModel;
import com.la.model.DiaryModel;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

import java.util.ArrayList;

/**
 * 发布日志：文字、本机图片、所在位置。发送时返回101 + pushDiary（未上传的日志，由我的日志上传）。
 */
public class PublishedActivity extends BaseActivityManager {

	private static final int REQUEST_CHOOSE_ADDR = 1;
	private static final int REQUEST_PICK_IMAGE = 2;
	/**
	 * Cap on picked images: at 9 the grid drops its add cell, so no further pick can be started
	 * from it.
	 */
	private static final int MAX_IMAGES = 9;

	private EditText push_content;
	private TextView addr_text;
	private ImgAdapter imgAdapter;
	/** 已选图片 */
	private ImageBucket selectBucket = new ImageBucket();
	private AddrModel chooseAddr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_push);
		rightOptions = initImageLoad(false, R.drawable.diary_default_img);
		selectBucket.bucketName = "已选";
		selectBucket.imageList = new ArrayList<ImageItem>();
		initView();
	}

	private void initView() {
		initActionBarView("发布日志");
		mActionBarView.setRightButton("发送", new ActionBarView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				send();
			}
		});
		push_content = (EditText) findViewById(R.id.push_content);
		addr_text = (TextView) findViewById(R.id.addr_text);
		findViewById(R.id.push_addr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.openChooseAddr(mContext, chooseAddr);
			}
		});
		GridView push_imgs = (GridView) findViewById(R.id.push_imgs);
		imgAdapter = new ImgAdapter();
		push_imgs.setAdapter(imgAdapter);
		push_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just after the last picked image is the add cell, which opens the
				// gallery picker.
				if (position == selectBucket.imageList.size()) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_PICK_IMAGE);
				} else {
					// 点已选图片即移除
					selectBucket.imageList.remove(position);
					selectBucket.count = selectBucket.imageList.size();
					imgAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void send() {
		String content = push_content.getText().toString().trim();
		// Sending needs trimmed text or at least one image; whitespace-only text with no image is
		// refused.
		if (StringUtils.isEmpty(content) && selectBucket.imageList.size() == 0) {
			UIHelper.showToast(mContext, "写点什么或选几张图片吧");
			return;
		}
		DiaryModel diary = new DiaryModel();
		diary.setContent(content);
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> thumbnails = new ArrayList<String>();
		// Both lists keep the same order, and for gallery picks the thumbnail path is the image
		// path itself.
		for (ImageItem item : selectBucket.imageList) {
			images.add(item.imagePath);
			thumbnails.add(item.thumbnailPath);
		}
		diary.setImages(images);
		diary.setImageThumbnails(thumbnails);
		// A business id of -2 is treated like no choice, as in onActivityResult, so no coordinates
		// or position are attached.
		if (chooseAddr != null && chooseAddr.getBusiness_id() != -2) {
			diary.setLatitude(chooseAddr.getLatitude());
			diary.setLongitude(chooseAddr.getLongitude());
			diary.setPosition(getAddrName(chooseAddr));
		}
		diary.setState(1);
		Intent intent = new Intent();
		intent.putExtra("pushDiary", diary);
		setResult(101, intent);
		onFinish();
	}

	/** 当前位置（-1）显示城市+区，商户显示商户名 */
	private String getAddrName(AddrModel addr) {
		// For example a current-position entry with city "A" and name "B" is shown as "AB".
		if (addr.getBusiness_id() == -1 && !StringUtils.isEmpty(addr.getCity())) {
			return addr.getCity() + addr.getName();
		}
		return addr.getName();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data leaves the draft unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CHOOSE_ADDR:
			chooseAddr = (AddrModel) data.getSerializableExtra("chooseAddr");
			if (chooseAddr == null || chooseAddr.getBusiness_id() == -2) {
				addr_text.setText("所在位置");
			} else {
				addr_text.setText(getAddrName(chooseAddr));
			}
			break;
		case REQUEST_PICK_IMAGE:
			// A pick whose file path cannot be resolved is refused with a toast and not added.
			String path = data.getData() == null ? null : getImagePath(data.getData());
			if (StringUtils.isEmpty(path)) {
				UIHelper.showToast(mContext, "无法读取该图片");
				return;
			}
			ImageItem item = new ImageItem();
			// The id is the URI's last path segment, for example "42" for a content URI ending in
			// /42.
			item.imageId = data.getData().getLastPathSegment();
			item.imagePath = path;
			item.thumbnailPath = path;
			item.isSelected = true;
			selectBucket.imageList.add(item);
			selectBucket.count = selectBucket.imageList.size();
			imgAdapter.notifyDataSetChanged();
			break;
		}
	}

	private String getImagePath(Uri uri) {
		// File URIs already carry the path; other URIs are queried for the media DATA column, and
		// null comes back when the query fails or returns no rows.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** 已选图片，末尾是“添加”格（满9张不再显示） */
	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = selectBucket.imageList.size();
			// For example 3 images give 4 cells with the add cell last, while 9 images give 9
			// cells and no add cell.
			return size < MAX_IMAGES ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			return position < selectBucket.imageList.size() ? selectBucket.imageList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.diary_push_img_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.push_img);
			if (position < selectBucket.imageList.size()) {
				// Picked images load from their file paths with rightOptions; the add cell first
				// cancels any pending load so a late image from a recycled cell cannot replace the
				// add icon.
				imageLoader.displayImage("file://" + selectBucket.imageList.get(position).thumbnailPath, img, rightOptions);
			} else {
				imageLoader.cancelDisplayTask(img);
				img.setImageResource(R.drawable.nav_add);
			}
			return convertView;
		}
	}
}
