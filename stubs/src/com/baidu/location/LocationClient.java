/* Stand-in for Baidu's location client (the device's position), written for this app: start() and
 * requestLocation() report the last known location of android.location.LocationManager (GPS, else
 * network) to the listeners on the main looper, with the address of the nearest entry of the
 * geocoder stand-in's region table. With no known location no fix is reported. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.RegionTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started)
			return 1;
		report();
		return 0;
	}

	private void report() {
		Location last = lastKnown();
		if (last == null)
			return;
		final BDLocation loc = new BDLocation();
		loc.latitude = last.getLatitude();
		loc.longitude = last.getLongitude();
		RegionTable.Region r = RegionTable.nearest(loc.latitude, loc.longitude);
		loc.province = r.province;
		loc.city = r.city;
		loc.district = r.district;
		loc.addrStr = r.getAddress();
		handler.post(new Runnable() {
			public void run() {
				if (!started)
					return;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null)
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return l;
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
