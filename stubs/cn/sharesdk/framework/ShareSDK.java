package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (not served): nothing to set up, since OnekeyShare hands the share to Android's own chooser.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
