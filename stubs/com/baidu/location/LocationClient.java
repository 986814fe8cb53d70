/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). The device has no
 * location here: listeners get no fix, so the app's location stays unknown. A test can hand the
 * client a fix with setTestLocation; it is then reported to each listener as it registers and
 * to all listeners on start().
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation testLocation;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** For tests: the fix reported from now on (null: no location, the default). */
	public static void setTestLocation(double latitude, double longitude, String city) {
		testLocation = new BDLocation(latitude, longitude, city);
	}

	public static void clearTestLocation() {
		testLocation = null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
		// The app registers without calling start(), so a test fix is reported at once.
		report(listener);
	}

	public void start() {
		started = true;
		// Reports synchronously within start(); the real client reports fixes later, after it
		// locates the device.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			report(listener);
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private void report(BDLocationListener listener) {
		if (testLocation != null) {
			listener.onReceiveLocation(testLocation);
		}
	}
}
