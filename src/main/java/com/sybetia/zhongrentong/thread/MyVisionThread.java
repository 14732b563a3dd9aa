/*
 * Posts a paged, date-bounded request (type, begin date, end date, page, page size) through
 * HttpUtils on a background thread. The Handler gets code 40 with the response text, or code 1040
 * with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MyVisionThread extends PublicThread{

	private String type;
	private String page;
	private String pageSize;
	private String beginDate;
	private String endDate;
	/**
	 * Arguments go in the order type, page, pageSize, beginDate, endDate, all strings, so swapping
	 * two of them still compiles and sends the wrong value under each key.
	 */
	public MyVisionThread(Context context,Handler handler,
			String type,String page,String pageSize,String beginDate,String endDate) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.beginDate=beginDate;
		this.endDate=endDate;
		this.page = page;
		this.pageSize = pageSize;
		
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("page", page);
		params.put("PageSize", pageSize);
		
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(40, result);
		} catch (Exception e) {
			sendMessage(1040, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
