package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Fixed at 0 in this stub, unlike the Baidu SDK, which gives the fix's accuracy radius.
	 */
	public float getRadius() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
