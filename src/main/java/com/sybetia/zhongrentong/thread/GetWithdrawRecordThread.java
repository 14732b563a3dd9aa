/*
 * Requests one page of records limited to a date range. Type, begin date, end date, page and page
 * size are posted through HttpUtils from a background thread, and the Handler receives code 23
 * with the response text or code 1023 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetWithdrawRecordThread extends PublicThread{

	private String type;
	private String page;
	private String pageSize;
	private String beginDate;
	private String endDate;
	/**
	 * Arguments go in the order type, page, pageSize, beginDate, endDate. The dates pass through
	 * as strings in whatever format the caller chose, with no parsing or range check here.
	 */
	public GetWithdrawRecordThread(Context context,Handler handler,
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
			sendMessage(23, result);
		} catch (Exception e) {
			sendMessage(1023, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
