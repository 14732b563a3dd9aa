/*
 * Requests a page of entries on a background thread, optionally filtered by ispropos or by
 * distance, position and search text. Each constructor fills a different subset of fields. run()
 * still puts all eight keys into the map and posts them through HttpUtils.post. The reply goes to
 * sendMessage with code 2, or the exception message with code 1002.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetFranchiseeThread extends PublicThread {

	private String type;
	private String search;
	private String distance;
	private String longitude;
	private String latitude;
	private int page;
	private int pageSize;
	/**
	 * ispropos defaults to an empty string, while distance, longitude, latitude and search default
	 * to null, so unused filters are sent with those values.
	 */
	private String ispropos = "";

	/**
	 * Leaves distance, longitude, latitude and search null and ispropos empty; only type and
	 * paging are set.
	 */
	public GetFranchiseeThread(Context context, Handler handler, String type, int page, int pageSize) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
	}
	
	/**
	 * Adds only the ispropos filter; the location and search fields stay null.
	 */
	public GetFranchiseeThread(Context context, Handler handler, String type, int page, int pageSize, String ispropos) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.ispropos = ispropos;
	}

	/**
	 * Sets the location and search fields but leaves ispropos at its empty default.
	 */
	public GetFranchiseeThread(Context context, Handler handler, String type, int page, int pageSize, String distance, String longitude, String latitude, String search) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.distance = distance;
		this.longitude = longitude;
		this.latitude = latitude;
		this.search = search;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("Distance", distance);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("search", search);
		// page and pageSize are ints converted to text; for example, 1 and 20 become "1" and "20".
		map.put("page", page + "");
		map.put("PageSize", pageSize + "");
		map.put("ispropos", ispropos);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(2, strResult);
		} catch (Exception e) {
			sendMessage(1002, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
