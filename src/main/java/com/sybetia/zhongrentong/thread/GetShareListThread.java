/*
 * Fetches one page of a list on a background thread by posting the type, page number, page size
 * and IsOnlyMy flag through HttpUtils. The result goes to the caller's Handler as code 49 with the
 * response text, or code 1049 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetShareListThread extends PublicThread{
	private String type;
	private String page;
	private String pageSize;
	private String IsOnlyMy;
	public GetShareListThread(Context context,Handler handler,
			String type,String page,String pageSize,String IsOnlyMy) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.page = page;
		this.pageSize = pageSize;
		this.IsOnlyMy = IsOnlyMy;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		// All four values arrive as strings and are put exactly as the caller formatted them; keys
		// are case-sensitive, so lower-case "page" sits beside "PageSize".
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("page", page);
		params.put("PageSize", pageSize);
		params.put("IsOnlyMy", IsOnlyMy);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(49, result);
		} catch (Exception e) {
			sendMessage(1049, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
