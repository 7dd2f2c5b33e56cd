/*
 * Lets the user pick a province, city and district for their profile, either from the device's
 * location fix or by tapping the map, then saves them through the user service. initView wires up
 * the map, a reverse geocoder and a location client. Both MyLocationListener and
 * onGetReverseGeoCodeResult clear the map, drop one marker, center on it and fill the three text
 * fields, so whichever result arrives last wins. The location client reports periodically, but
 * isFirstLoc and isRequest let only the first fix, and the fix after each tap on request_loc,
 * change the screen. Saving checks the fields, and on a success message updates the cached login
 * user and closes the screen.
 */
package com.la.controller.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

public class ChangeAddr extends BaseActivityManager implements
		OnGetGeoCoderResultListener ,View.OnClickListener{
	/**
	 * Province, city and district fields. Both location sources overwrite them, the user can edit
	 * them, and saveLocation reads them.
	 */
	private EditText pro, city, de;
	private UserCenterService userService;

	 GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	 BaiduMap mBaiduMap = null;
	 MapView mMapView = null;
	private LocationClient mLocClient;
	private ImageView requestLoc;
	/**
	 * isRequest is set by requestLocation and cleared once a fix has been applied. isFirstLoc
	 * stays true until the first non-null fix arrives.
	 */
	private boolean isRequest = false;
	private boolean isFirstLoc = true; // 是否首次定位

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_change_addr);
		userService = new UserCenterService(mContext);
		initView();
	}

	private void initView() {
		initActionBarView("地区选择");
		mActionBarView.setRightButton("保存", new ActionBarView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				saveLocation();
			}
		});
		pro = (EditText) findViewById(R.id.pro);
		city = (EditText) findViewById(R.id.city);
		de = (EditText) findViewById(R.id.de);
		requestLoc = (ImageView) findViewById(R.id.request_loc);
		requestLoc.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// A tap only starts a lookup. The marker and fields change later, in
				// onGetReverseGeoCodeResult, so a failed lookup leaves the previous marker and
				// text in place.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi
						.getPosition()));
				return false;
			}
		});
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The listener then receives a fix about every 5000 ms. onReceiveLocation ignores these
		// unless it is the first fix or requestLocation has set isRequest.
		option.setScanSpan(5000);
		option.disableCache(false);// 不禁用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void requestLocation() {
		isRequest = true;
		// isRequest is set even when the client is not started and only a log line is written. The
		// next fix that does arrive will still be applied.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();
		else
			Log.d("LocSDK3", "locClient is null or not started");
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 销毁百度瓦片
	 */
	@Override
	public void onDestroy() {
		// Location updates are stopped before the map and geocoder are released, so no later fix
		// reaches the listener and touches them.
		if (mLocClient != null)
			mLocClient.stop();
		// 销毁地图
		mMapView.onDestroy();
		// 释放检索
		mSearch.destroy();
		super.onDestroy();
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Example: the first fix is applied; the fixes at 5 s and 10 s are skipped; after a
			// tap on request_loc the next fix is applied and isRequest goes back to false.
			if (isFirstLoc || isRequest) {
				// 构造定位数据
				mBaiduMap.clear();
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.gcoding)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll)); 
				Toast.makeText(ChangeAddr.this, location.getAddrStr(),
						Toast.LENGTH_LONG).show();
				// The map is zoomed in to 14 only when it is further out. A user already at zoom
				// 16 keeps that view.
				if (mBaiduMap.getMapStatus().zoom < 14.0f) {
					MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
					mBaiduMap.animateMapStatus(u);
				}
				pro.setText(location.getProvince());
				city.setText(location.getCity());
				de.setText(location.getDistrict());
				isRequest = false;
			}
			// Cleared after any non-null fix, whether or not it was applied.
			isFirstLoc = false;
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed lookup shows a toast and returns, leaving the map and the fields
		// unchanged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ChangeAddr.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gcoding)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation())); 
		Toast.makeText(ChangeAddr.this, result.getAddress(),
				Toast.LENGTH_LONG).show();
		// These overwrite anything the user typed into the three fields by hand.
		pro.setText(result.getAddressDetail().province);
		city.setText(result.getAddressDetail().city);
		de.setText(result.getAddressDetail().district);
		if (mBaiduMap.getMapStatus().zoom < 14.0f) {
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.animateMapStatus(u);
		}

	}

	/**
	 * Checks province, then city, then district, and toasts only the first empty one. The values
	 * sent are read after all three checks pass.
	 */
	private void saveLocation() {
		if (StringUtils.isEmpty(pro.getText().toString())) {
			UIHelper.showToast(mContext, "省份不能为空");
			return;
		}
		if (StringUtils.isEmpty(city.getText().toString())) {
			UIHelper.showToast(mContext, "城市不能为空");
			return;
		}
		if (StringUtils.isEmpty(de.getText().toString())) {
			UIHelper.showToast(mContext, "县/区不能为空");
			return;
		}
		String province = pro.getText().toString(), cityName = city.getText().toString(),
				district = de.getText().toString();
		userService.saveLocation(province, cityName, district,
				initHandler(province, cityName, district), mContext);
	}

	/**
	 * The handler captures the exact strings that were sent, so the cached user gets those values
	 * even if the fields are edited while the request runs. Messages with what other than 0 do
	 * nothing here.
	 */
	private Handler initHandler(final String province, final String cityName,
			final String district) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success (what 0) the cached login user gets the values that were sent.
				if (msg.what == 0) {
					UserModel u = appContext.getLoginUserInfo();
					u.setProvince(province);
					u.setCity(cityName);
					u.setDistrict(district);
					appContext.initLoginInfo(u);
					UIHelper.showToast(mContext, "信息保存成功");
					onFinish();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_loc:
			requestLocation();
			break;
		default:
			break;
		}
	}
}
