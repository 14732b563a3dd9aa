package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (coordinate type, scan interval); the stand-in client ignores them.
 */
public class LocationClientOption {

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
