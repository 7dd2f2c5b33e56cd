/* Stand-in for Baidu's map controller (map SDK, a renderer), written for this app: keeps the
 * centre and zoom, and passes map taps to the click listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	/** Baidu's default centre and zoom. */
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12f;
	OnMapClickListener clickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.clickListener = listener;
	}

	public void clear() {
		view.invalidate();
	}

	public void addOverlay(OverlayOptions options) {
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}
}
