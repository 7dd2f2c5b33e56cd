/* Stand-in for Baidu's map point of interest (map SDK), written for this app: the stand-in map
 * has no points of interest, so none is ever reported. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private final LatLng position;

	MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
