/*
 * Wraps the private preferences file named by NAME in one shared instance; every put commits at
 * once.
 */
package com.sybetia.zhongrentong.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：登录信息、登录状态、搜索记录
 */
public class SharedPreferencesHelper {

	private static final String NAME = "zhongrentong";

	private static SharedPreferencesHelper helper;

	private Context context;

	private SharedPreferences sp;

	private SharedPreferencesHelper(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		// The instance always holds the application context, never an Activity, and is rebuilt
		// only if that context differs.
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new SharedPreferencesHelper(context.getApplicationContext());
		}
		return helper;
	}

	public void putStringValue(String key, String value) {
		// commit() writes to disk before returning and runs on whatever thread the caller uses.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * An absent key gives "".
	 */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}
}
