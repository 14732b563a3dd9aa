/*
 * Requests a page of entries for a date range on its own thread. type, beginDate, endDate, page
 * and PageSize go through HttpUtils.post, and the reply goes to sendMessage with code 20, or the
 * exception message with code 1020.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetBonusDetailsThread extends PublicThread {

	private String type;
	private String beginDate;
	private String endDate;
	private String page;
	private String pageSize;

	/**
	 * The constructor takes page and pageSize before beginDate and endDate, the reverse of the
	 * order used when filling the map, so callers must follow the constructor's order.
	 */
	public GetBonusDetailsThread(Context context, Handler handler, String type, String page, String pageSize, String beginDate, String endDate) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// Dates are sent as the caller's strings; no format is checked or applied here.
		map.put("beginDate", beginDate);
		map.put("endDate", endDate);
		map.put("page", page);
		map.put("PageSize", pageSize);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(20, strResult);
		} catch (Exception e) {
			sendMessage(1020, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
