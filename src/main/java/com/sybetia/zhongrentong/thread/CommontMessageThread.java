/*
 * Loads a page of items on its own thread. run() sends type, IsRead, page and PageSize through
 * HttpUtils.post, then calls sendMessage with 24 and the reply, or with 1024 and the exception
 * message. The keys match AnnouncementMessageThread; only the codes differ.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CommontMessageThread extends PublicThread {

	private String type;
	private String isRead;
	private String page;
	private String pageSize;

	/**
	 * All four strings are sent as given, and HashMap accepts null values, so a null argument
	 * becomes a null map value.
	 */
	public CommontMessageThread(Context context, Handler handler, String type, String isRead, String page, String pageSize) {
		this.context = context;
		this.handler = handler;
		this.isRead = isRead;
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
		map.put("IsRead", isRead);
		map.put("page", page);
		map.put("PageSize", pageSize);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(24, strResult);
		} catch (Exception e) {
			sendMessage(1024, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
