/* Stand-in for Baidu's MapView (map SDK, a renderer), written for this app: a plain view with no
 * tiles. It turns a tap into the point under the finger (Web-Mercator-like scale of 256 px per world
 * at zoom 0). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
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
