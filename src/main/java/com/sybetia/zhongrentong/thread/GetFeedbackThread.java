/*
 * Requests a page of records on its own thread. type, page and PageSize go through HttpUtils.post,
 * and the reply reaches sendMessage with code 38, or the exception message with code 1038.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetFeedbackThread extends PublicThread {

	private String type;
	private int page;
	private int PageSize;

	public GetFeedbackThread(Context context, Handler handler, String type, int page, int PageSize) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.PageSize = PageSize;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The int paging values become decimal text, so page 1 and PageSize 10 are sent as "1" and
		// "10"; zero or negative values are sent unchanged.
		map.put("page", page + "");
		map.put("PageSize", PageSize + "");
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(38, strResult);
		} catch (Exception e) {
			sendMessage(1038, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
