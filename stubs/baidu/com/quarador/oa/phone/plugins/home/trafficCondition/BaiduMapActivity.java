/*
 * Stand-in for the app's traffic map screen, which draws Baidu's map with its live traffic layer
 * (the Baidu map SDK cannot be had). It locates the user with the (stand-in) Baidu location client
 * and, in place of the map, names the traffic view of the located place as text in the layout's
 * map area (bmapView). Back, or its back button, ends it; TrafficConditionView, which started it
 * for a result, then closes.
 */
package com.quarador.oa.phone.plugins.home.trafficCondition;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.czt.phone.quarador.R;

public class BaiduMapActivity extends Activity implements BDLocationListener {
	private LocationClient mLocationClient = null;
	private TextView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficcondition_main);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.traffic_condition);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (TextView) findViewById(R.id.bmapView);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient = new LocationClient(this, option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mMapView == null) {
			return;
		}
		String place = location.getAddrStr();
		mMapView.setText("实时路况（路况图层已开启）\n"
				+ (place == null ? "当前位置" : place) + "\n"
				+ "纬度 " + location.getLatitude() + "，经度 " + location.getLongitude());
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient = null;
		mMapView = null;
		super.onDestroy();
	}
}
