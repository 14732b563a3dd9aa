/*
 * Requests a page of entries on its own thread. type, page and PageSize are sent through
 * HttpUtils.post, and the reply goes to sendMessage with code 15, or the exception message with
 * code 1015.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetOrderListThread extends PublicThread {

	private String type;
	private String page;
	private String pageSize;

	public GetOrderListThread(Context context, Handler handler, String type, String page, String pageSize) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// page and pageSize are already strings here, unlike the int paging in GetFeedbackThread,
		// so callers format them and they are sent unchanged.
		map.put("page", page);
		map.put("PageSize", pageSize);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(15, strResult);
		} catch (Exception e) {
			sendMessage(1015, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
