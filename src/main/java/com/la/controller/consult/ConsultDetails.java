/*
 * Shows one article's title, release time, author and HTML content. The article comes from the
 * "articleVo" intent extra. When "isfromlist" is true (the default) it is shown at once; otherwise
 * its id is used to fetch full details from ArticleListService, whose handler fills the view on
 * success. Inline images in the HTML load asynchronously, are scaled to the screen width minus
 * 20dp, and the text is re-set so the TextView lays out again around them.
 */
package com.la.controller.consult;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.ArticleVo;
import com.la.service.bus.ArticleListService;
import com.la.util.DateUtil;
import com.la.util.DensityUtil;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 咨询详情
 */
public class ConsultDetails extends BaseActivityManager {

	// 返回按钮
	private ImageView back_button;

	// 标题
	private TextView title;

	// 时间
	private TextView time;

	// 内容
	private TextView content;

	// 发表人
	private TextView author;

	private ArticleListService articleListServie;

	private ArticleVo articleVo;
	
	private boolean isfromlist;
	
	Bitmap bitmap = null;
	
	/**
	 * Screen width in pixels, filled in by initView and used by resizeBitmap.
	 */
	private int sW;

	private int sH;
	private ImageView details_img;
	
	 private String imageUrl = null;
	private DisplayMetrics metrics = new DisplayMetrics();
	private DisplayImageOptions poptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_details);
		// The intent is read first so isfromlist is known, and the views are bound before
		// updateView writes to them.
		initIntent();
		initView();
		// The loadData path relies on articleVo from the intent being non-null, since its id is
		// used for the request.
		if(isfromlist)
			updateView();
		else
			loadData();
		poptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.diary_default_img).
				showImageForEmptyUri(R.drawable.diary_default_img).showImageOnFail(R.drawable.diary_default_img).
				cacheInMemory().cacheOnDisc().build();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        sW = dm.widthPixels;

        sH = dm.heightPixels;
		title = (TextView) findViewById(R.id.details_title);

		time = (TextView) findViewById(R.id.details_time);

		content = (TextView) findViewById(R.id.details_content);

		author = (TextView) findViewById(R.id.details_author);

		back_button = (ImageView) findViewById(R.id.details_back);

		getIntent().getStringExtra("id");

		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.details_back:
					onFinish();
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 
	 * 从服务器加载数据
	 * 
	 */
	@Override
	public void loadData() {
		articleListServie = new ArticleListService(mContext);
		// Each call creates a new handler. The service replies on it with what 0 and the ArticleVo
		// in obj on success.
		articleListServie.getConsultDetail(articleVo.getId(), this,initHandler());
	}

	/**
	 * 初始化意图
	 */
	private void initIntent() {
		if (getIntent() != null){
			articleVo = (ArticleVo) getIntent().getSerializableExtra(
					"articleVo");
			
			// A missing extra defaults to true, so the intent's article is shown without a fetch.
			isfromlist = getIntent().getBooleanExtra("isfromlist",true);
		}

	}

	/**
	 * 更新数据到界面上
	 */
	private void updateView() {
		if (articleVo != null) {
			title.setText(articleVo.getTitle());

			// A missing release time shows an empty string.
			time.setText(articleVo.getReleaseTime() == null ? ""
					: DateUtil.dateToString(articleVo.getReleaseTime()));

			author.setText(articleVo.getAuthor());
			 // Html.fromHtml calls the parser once per img tag; no custom tag handler is given.
			 content.setText(Html.fromHtml(articleVo.getContent(),
					 new URLImageParser(content), null));
		}
	}

	private class URLImageParser implements Html.ImageGetter {
		TextView mTextView;

		public URLImageParser(TextView t) {
			this.mTextView = t;
		}

		@Override
		public Drawable getDrawable(String source) {
			 // The drawable is returned empty with zero bounds. When the image arrives, its bounds
			 // become the scaled size, and re-setting the same Spanned text makes the TextView
			 // measure those drawables again.
			 URLDrawable urlDrawable = new URLDrawable();
			 ImageLoader.getInstance().loadImage(source, new
			 SimpleImageLoadingListener() {
			 @Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap
			 loadedImage) {
			 urlDrawable.bitmap =resizeBitmap(loadedImage);
			 urlDrawable.setBounds(0, 0, urlDrawable.bitmap.getWidth(),
			 urlDrawable.bitmap.getHeight());
			 mTextView.invalidate();
			 mTextView.setText(mTextView.getText());
			 }
			 });

			// 图片加载完成前先返回空的 drawable，加载完成后刷新文本
			return urlDrawable;
		}
	}

	private class URLDrawable extends BitmapDrawable {
		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			// override the draw to facilitate refresh function later
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}
	
	public   Bitmap resizeBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
	
			// Example: with sW 1080 and 20dp at 60px, the target is 1020. A 510x300 image gets
			// scale 2.0 and becomes 1020x600. Using one factor for both axes keeps the aspect
			// ratio, and small images are enlarged too.
			int targetWidth = sW - DensityUtil.dip2px(mContext,20) ;
			float scales = (float) targetWidth / width;// 得到缩放的倍数
			Matrix matrix = new Matrix();// 矩阵
			matrix.postScale(scales, scales);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}
		return null;
	}
	
	private Handler initHandler(){
		return new Handler(){
			 @Override
		     public void handleMessage(Message msg) {
				 // Any what other than 0 shows a failure toast and leaves the view as it is.
				 if(msg.what==0){
					 articleVo = (ArticleVo)msg.obj;
					 updateView();
				 }else{
					 UIHelper.showToast(mContext, "数据加载失败，请返回重试");
				 }
			 }
		};
	}
	
}
