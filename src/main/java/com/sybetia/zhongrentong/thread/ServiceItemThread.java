/*
 * Loads the SERVICE_ITEM reply in the background: one form post carrying the type, with the result
 * or the error handed to the handler.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 可预约的服务项目
 */
public class ServiceItemThread extends PublicThread {
	private String type;

	public ServiceItemThread(Context context, Handler handler, String type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		try {
			String result = HttpUtils.post(context, params);
			sendMessage(Contents.ApiType.SERVICE_ITEM, result);
		} catch (Exception e) {
			// Error path: SERVICE_ITEM + 1000 with the exception text; sendMessage has already
			// quit the Looper before the stack trace prints.
			sendMessage(Contents.ApiType.SERVICE_ITEM + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
