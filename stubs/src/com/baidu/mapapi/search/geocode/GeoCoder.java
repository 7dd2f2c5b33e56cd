/* Stand-in for Baidu's geocoder (a search server), written for this app: reverse-geocodes a point
 * to the nearest entry of RegionTable and hands the result to the listener on the main looper. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (option == null || option.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			RegionTable.Region r = RegionTable.nearest(option.location.latitude,
					option.location.longitude);
			result.location = option.location;
			result.address = r.getAddress();
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.province = r.province;
			result.addressDetail.city = r.city;
			result.addressDetail.district = r.district;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
