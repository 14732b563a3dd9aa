/*
 * Fetches the purchase explanation off the main thread by posting the type through HttpUtils.post.
 * The reply string goes to sendMessage with code EXPLAIN, and the Context and Handler come from
 * the constructor.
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
 * 购买说明（页面地址）
 */
public class ExplainThread extends PublicThread {
	private String type;

	public ExplainThread(Context context, Handler handler, String type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		// prepare() must run before the loop() below, or loop() throws because this thread has no
		// Looper.
		Looper.prepare();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		try {
			String result = HttpUtils.post(context, params);
			sendMessage(Contents.ApiType.EXPLAIN, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.EXPLAIN + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
