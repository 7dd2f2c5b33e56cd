/* Stand-in for Baidu's marker image (map SDK), written for this app: a drawable resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
