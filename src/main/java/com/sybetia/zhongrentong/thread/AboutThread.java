/*
 * Background request for the about page. run() posts a map holding only the given type through
 * HttpUtils.post. It passes the reply text to sendMessage with code ABOUT, using the Context and
 * Handler stored in the inherited fields.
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
 * 关于众人通（页面地址）
 */
public class AboutThread extends PublicThread {
	private String type;

	public AboutThread(Context context, Handler handler, String type) {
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
			sendMessage(Contents.ApiType.ABOUT, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.ABOUT + 1000, e.getMessage());
			e.printStackTrace();
		}
		// Blocks here, processing this thread's message queue, until its Looper is quit.
		Looper.loop();
	}
}
