/*
 * ImageView for cropping a square. The bitmap is drawn through mMatrix: fitIfReady sets it so the
 * image covers the centred frame, and drags and pinches then change it. clip renders the bitmap
 * through the same matrix into a frame-sized bitmap, so what shows inside the frame is what clip
 * returns. Fitting waits until both the bitmap and the laid-out frame exist.
 */
package com.la.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 截取正方形图片：图片可拖动、双指缩放，中间画一个正方形框，clip() 返回框内的图像。
 */
public class ClipSquareImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final Paint mFramePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	private boolean mNeedFit;
	private float mLastX;
	private float mLastY;
	private int mFrameLeft;
	private int mFrameTop;
	private int mFrameSize;

	public ClipSquareImageView(Context context) {
		this(context, null);
	}

	public ClipSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mShadePaint.setColor(0x99000000);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float s = detector.getScaleFactor();
						// Scaling about the focus point keeps the spot between the fingers fixed
						// on screen.
						mMatrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
		mNeedFit = true;
		fitIfReady();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		// The frame is four fifths of the smaller side and centred; e.g. a 1000x1500 view gives an
		// 800 px frame at (100, 350).
		mFrameSize = Math.min(w, h) * 4 / 5;
		mFrameLeft = (w - mFrameSize) / 2;
		mFrameTop = (h - mFrameSize) / 2;
		if (changed) {
			mNeedFit = true;
		}
		fitIfReady();
	}

	/** 让图片盖满正方形框并居中 */
	private void fitIfReady() {
		if (!mNeedFit || mBitmap == null || mFrameSize <= 0) {
			return;
		}
		mNeedFit = false;
		// The larger of the two ratios makes the image cover the frame with no gap; e.g. an 800 px
		// frame and a 1600x1000 bitmap give scale 0.8, so the image becomes 1280x800.
		float scale = Math.max((float) mFrameSize / mBitmap.getWidth(),
				(float) mFrameSize / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
				(getHeight() - mBitmap.getHeight() * scale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning pauses while a second finger is down or a scale is running, but the last
			// position still updates so the next one-finger move does not jump.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下那一指为起点，避免图片跳动
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(keep);
			mLastY = event.getY(keep);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrameSize <= 0) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int right = mFrameLeft + mFrameSize;
		int bottom = mFrameTop + mFrameSize;
		// Four rectangles cover the areas above, below, left and right of the frame, so the frame
		// itself stays unshaded.
		canvas.drawRect(0, 0, w, mFrameTop, mShadePaint);
		canvas.drawRect(0, bottom, w, h, mShadePaint);
		canvas.drawRect(0, mFrameTop, mFrameLeft, bottom, mShadePaint);
		canvas.drawRect(right, mFrameTop, w, bottom, mShadePaint);
		canvas.drawRect(mFrameLeft, mFrameTop, right, bottom, mFramePaint);
	}

	/**
	 * @return 正方形框内的图像（框的像素大小）；未显示过时返回图片中央的正方形
	 */
	public Bitmap clip() {
		if (mBitmap == null) {
			return null;
		}
		if (mFrameSize <= 0) {
			// Before the first layout there is no frame, so the largest centred square of the
			// bitmap is cut instead.
			int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
			return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
					(mBitmap.getHeight() - side) / 2, side, side);
		}
		Bitmap out = Bitmap.createBitmap(mFrameSize, mFrameSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		// Shifting by the frame origin and then applying the view matrix maps the frame's area on
		// screen onto the output's origin.
		canvas.translate(-mFrameLeft, -mFrameTop);
		canvas.concat(mMatrix);
		canvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
