/* Stand-in for Baidu's MapView (map SDK, a renderer), written for this app: a plain view with no
 * tiles. It draws the markers of its BaiduMap around the centre on a flat grid and turns a tap into
 * the point under the finger (Web-Mercator-like scale of 256 px per world at zoom 0). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint grid = new Paint();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		grid.setColor(Color.rgb(0xD8, 0xD4, 0xCC));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clickListener = null;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, map.zoom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		for (int x = 0; x < w; x += 64)
			canvas.drawLine(x, 0, x, h, grid);
		for (int y = 0; y < h; y += 64)
			canvas.drawLine(0, y, w, y, grid);
		double dpp = degreesPerPixel();
		for (MarkerOptions m : map.markers) {
			if (m.position == null || m.icon == null)
				continue;
			Bitmap b = BitmapFactory.decodeResource(getResources(), m.icon.resourceId);
			if (b == null)
				continue;
			float x = (float) (w / 2 + (m.position.longitude - map.target.longitude) / dpp);
			float y = (float) (h / 2 - (m.position.latitude - map.target.latitude) / dpp);
			canvas.drawBitmap(b, x - b.getWidth() / 2, y - b.getHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
			double dpp = degreesPerPixel();
			LatLng p = new LatLng(map.target.latitude - (event.getY() - getHeight() / 2) * dpp,
					map.target.longitude + (event.getX() - getWidth() / 2) * dpp);
			map.clickListener.onMapClick(p);
		}
		return true;
	}
}
