/*
 * Requests one page of records within a date range, posting type, begin date, end date, page and
 * page size through HttpUtils from a background thread. The Handler gets code 17 with the response
 * text, or code 1017 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ReservationRecordThread extends PublicThread{
	private String type;
	private String page;
	private String pageSize;
	private String beginDate;
	private String endDate;
	public ReservationRecordThread(Context context,Handler handler,
			String type,String page,String pageSize,String beginDate,String endDate) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.page = page;
		this.pageSize = pageSize;
		this.beginDate=beginDate;
		this.endDate=endDate;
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
		// Every parameter is a string taken unchanged from the caller, so neither the dates nor
		// the paging values are parsed or range-checked before the post.
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(17, result);
		} catch (Exception e) {
			sendMessage(1017, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
