/*
 * Holds process-wide state reached through the static instance set in onCreate: the open
 * activities that exit() closes before killing the process, the single cookie store HttpUtils
 * attaches to every client, and an organizing-data flag kept both in memory and in preferences.
 */
package com.sybetia.zhongrentong.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：记住打开的页面，保存会话 Cookie 和"是否已整理资料"的标志
 */
public class GSApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance() and anything using it, such as HttpUtils.execute,
	 * need the application created first.
	 */
	private static GSApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * The one cookie store every request of HttpUtils uses, so the session from login rides along.
	 */
	private CookieStore cookieStore = new BasicCookieStore();

	/**
	 * Starts false in each new process; the getter reads only this field, not the saved
	 * preference.
	 */
	private boolean isOrganizingData;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GSApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出程序：关闭所有页面并结束进程
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 删除文件或文件夹
	 */
	public void delete(File file) {
		// Children go first because File.delete removes only empty directories; listFiles gives
		// null when the folder cannot be read, and the loop is then skipped.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
		file.delete();
	}

	public CookieStore getCookie() {
		return cookieStore;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public boolean isOrganizingData() {
		return isOrganizingData;
	}

	/**
	 * Also saves its twin, the preference "isOrganizingData" that MainActivity's reminder reads.
	 */
	public void setOrganizingData(boolean isOrganizingData) {
		this.isOrganizingData = isOrganizingData;
		SharedPreferencesHelper.getInstance(this).putBooleanValue("isOrganizingData", isOrganizingData);
	}
}
