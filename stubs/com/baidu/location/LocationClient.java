package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a device service that can't be had here): start() hands the
 * registered listeners one fix, on the main thread, at the location set with setLocation (by default the centre
 * the app's map opens on).
 */
public class LocationClient {

	private static double latitude = 22.543;
	private static double longitude = 114.001;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	/** Where the next fixes are (bd09ll). */
	public static void setLocation(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final BDLocation location = new BDLocation(latitude, longitude);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** Gives no further fixes: start() hands on only one. */
	public void stop() {
	}
}
