/*
 * Shows an image the user picked, rotated by its orientation degree, inside a square clip view. On
 * confirm it saves the clipped bitmap and returns its path as the "image" extra with RESULT_OK.
 * initIntent runs before initView because initView rotates bit by dregree.
 */
package com.la.controller.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.util.ImageUtils;
import com.la.view.ActionBarView;
import com.la.view.clip.ClipImageLayout;
import com.la.view.clip.ClipSquareImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ClipImage extends BaseActivityManager {
	private ClipImageLayout clipImageLayout;
	private ClipSquareImageView imageView;
	private Bitmap bit,roteBit;
	private int dregree=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_image);
		initIntent();
		initView();
	}

	/**
	 * The degree is read from the URI's path, and the bitmap is loaded through the content
	 * resolver. If loading throws, the stack trace is printed and bit stays null.
	 */
	private void initIntent() {
		if (getIntent() != null) {
			Uri uri = getIntent().getData();
			dregree = ImageUtils.getBitmapDegree(uri.getPath());
			try {
				bit = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void initView() {
		initActionBarView("图片截取");
		imageView = (ClipSquareImageView) findViewById(R.id.clipSquareIV);
		mActionBarView.setRightButton("确定", new ActionBarView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				Bitmap bitmap = imageView.clip();
				float size = bitmap.getRowBytes() * bitmap.getHeight();
				// The clipped bitmap is written under the file name "cut.jpg". The returned path,
				// not the bitmap, is handed back to the caller.
				String imageUrl = ImageUtils.saveBitmap(bitmap, "cut.jpg");
				Intent intent = new Intent();
				intent.putExtra("image", imageUrl);
				setResult(RESULT_OK, intent);
				onFinish();
			}
		});
		// The bitmap is rotated once, when the screen is built; clip() works on this rotated copy.
		roteBit=ImageUtils.rotateBitmapByDegree(bit, dregree);
		imageView.setImageBitmap(roteBit);
	}
}
