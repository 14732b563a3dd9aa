/*
 * Requests one page of a list by posting type, page and page size through HttpUtils on a
 * background thread. The Handler gets code 18 with the response text, or code 1018 with the
 * exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetTeamOrderListThread extends PublicThread{
	private String type;
	private String page;
	private String pageSize;
	public GetTeamOrderListThread(Context context,Handler handler,
			String type,String page,String pageSize) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("page", page);
		params.put("PageSize", pageSize);
		try {
			String result=HttpUtils.post(context, params);
			// Success and failure codes differ by 1000 (18 and 1018), so the Handler can tell the
			// two outcomes apart by code alone.
			sendMessage(18, result);
		} catch (Exception e) {
			sendMessage(1018, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
