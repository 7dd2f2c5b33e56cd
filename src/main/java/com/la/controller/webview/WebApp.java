/*
 * Loads the given URL in a WebView, with zoom switched on only when requested and a loading
 * indicator while a page loads. When a page finishes, its title goes into the action bar. When
 * opened from registration, it adds an accept button that returns RESULT_OK with agreement set to
 * true. Back steps through the web history before leaving.
 */
package com.la.controller.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.la.R;
import com.la.controller.BaseActivityManager;

/**
 * 网页浏览 (extras: url, isCanZoom, isFromRegister)
 */
public class WebApp extends BaseActivityManager {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_app);
		String url = getIntent().getStringExtra("url");
		boolean isCanZoom = getIntent().getBooleanExtra("isCanZoom", false);
		boolean isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
		// The registration title is replaced by the page title once a page finishes with a
		// non-null title.
		initActionBarView(isFromRegister ? "用户协议" : "");
		initNetView();
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(isCanZoom);
		settings.setBuiltInZoomControls(isCanZoom);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				// A null title keeps the previous heading.
				if (view.getTitle() != null) {
					mActionBarView.setTitle(view.getTitle());
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadingFailOrSuccess(true, false);
			}
		});
		Button agree = (Button) findViewById(R.id.btn_agree);
		// Outside registration the accept button keeps the visibility set in its layout.
		if (isFromRegister) {
			agree.setVisibility(View.VISIBLE);
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("agreement", true);
					// Returns to the caller with the agreement flag set.
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
		// 首页广告的地址末尾带空格
		if (url != null) {
			webView.loadUrl(url.trim());
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous web page while one exists, and only then closes the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
