package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (the real SDK is not served under this package and needs native
 * libraries): nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
