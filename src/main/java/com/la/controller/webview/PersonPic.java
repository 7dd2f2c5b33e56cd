/*
 * Shows a user's avatar full screen and closes on tap. Its static helper, also used by
 * ImagePagerActivity, loads a small image into a view and only then the large one. The small
 * version is therefore visible while the large one downloads.
 */
package com.la.controller.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 查看头像大图 (extras: imageUrl, smallUrl)：先显示小图，再换成大图
 */
public class PersonPic extends BaseActivityManager {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_pic);
		final ImageView pic = (ImageView) findViewById(R.id.person_pic);
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
		showSmallThenBig(pic, getIntent().getStringExtra("smallUrl"),
				getIntent().getStringExtra("imageUrl"));
	}

	/**
	 * 小图加载完（或失败）后再加载大图
	 */
	static void showSmallThenBig(final ImageView view, String smallUrl,
			final String bigUrl) {
		// Both loads use the shared ImageLoader instance and the same view, so the large image
		// replaces the small one.
		final ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(smallUrl, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				loader.displayImage(bigUrl, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				// A failed small load still leads to the large load.
				loader.displayImage(bigUrl, view);
			}
		});
	}
}
