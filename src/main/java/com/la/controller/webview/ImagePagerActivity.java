/*
 * Full-screen pager over a list of image URLs, opened either with one image or with a list and a
 * starting index. Each page first loads its thumbnail and then the full image through
 * PersonPic.showSmallThenBig. Tapping a page closes the screen. A counter text follows the
 * selected page in the form position/total.
 */
package com.la.controller.webview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;

import java.util.ArrayList;

/**
 * 图片浏览 (extras: image_urls, image_small_urls, image_index 或 image_single_url, image_single_small_url)
 */
public class ImagePagerActivity extends BaseActivityManager {

	/**
	 * Full-size image URLs, one per page; never null after onCreate.
	 */
	private ArrayList<String> urls;
	/**
	 * Thumbnail URLs matched to urls by position; this list may be null or shorter than urls.
	 */
	private ArrayList<String> smallUrls;
	private TextView indexText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		int index = 0;
		String single = getIntent().getStringExtra("image_single_url");
		// The single-image extras win; the list extras and image_index are then ignored, and the
		// index stays 0.
		if (single != null) {
			urls = new ArrayList<String>();
			urls.add(single);
			smallUrls = new ArrayList<String>();
			smallUrls.add(getIntent().getStringExtra("image_single_small_url"));
		} else {
			urls = getIntent().getStringArrayListExtra("image_urls");
			smallUrls = getIntent().getStringArrayListExtra("image_small_urls");
			index = getIntent().getIntExtra("image_index", 0);
		}
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		indexText = (TextView) findViewById(R.id.image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Jumps to the requested page; the explicit showIndex sets the counter without relying on
		// the page-change listener.
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// The position is zero-based, so position 2 of 5 pages shows "3/5".
		indexText.setText((position + 1) + "/" + urls.size());
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object of each page is its ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFinish();
				}
			});
			// A missing thumbnail list, or a position beyond its end, gives null as the small URL.
			String small = smallUrls != null && position < smallUrls.size() ? smallUrls
					.get(position) : null;
			PersonPic.showSmallThenBig(view, small, urls.get(position));
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view, so pages scrolled away do not pile up in the container.
			container.removeView((View) object);
		}
	}
}
