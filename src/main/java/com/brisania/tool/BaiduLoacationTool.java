package com.brisania.tool;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;

/**
 * Asks the Baidu location client for the device position and keeps the last fix in
 * BrisaniaHelper.longitude / latitude / city, where the uploads read it.
 */
public class BaiduLoacationTool {
	private static final String TAG = "BaiduLoacationTool";

	private Context context;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener = new MyLocationListener();

	public BaiduLoacationTool(Context context) {
		// Keeps the application context when there is one, so the long-lived client does not hold
		// on to an activity after it closes.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Starts locating; the client stops by itself after the first usable fix.
	 */
	public void initData() {
		// The client and its listener are set up only once; later calls only restart a stopped
		// client, so the listener is never registered twice.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(mLocationListener);
		}
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			BrisaniaHelper.longitude = location.getLongitude();
			BrisaniaHelper.latitude = location.getLatitude();
			// A fix without a city still updates the coordinates but leaves the previous city in
			// place.
			if (location.getCity() != null) {
				BrisaniaHelper.city = location.getCity();
			}
			if (DebugConfig.debug) {
				Log.v(TAG, "onReceiveLocation ~~~ " + location.getLongitude() + "," + location.getLatitude()
						+ " " + location.getCity());
			}
			// A coordinate of exactly 0 means no fix yet, so the client keeps running.
			if (location.getLongitude() != 0 && location.getLatitude() != 0) {
				stopLocation();
			}
		}
	}
}
