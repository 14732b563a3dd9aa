/*
 * Sends a phone number and a type value through HttpUtils.post on a background thread. It then
 * reports to the Handler given at construction: code 1 with the response text on success, or code
 * 1001 with the exception message on failure.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetPhoneCodeThread extends PublicThread{
	private String type;
	private String number;
	public GetPhoneCodeThread(Context context,Handler handler,
			String type,String number) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.number=number;
	}
	@Override
	public void run() {
		super.run();
		// Looper.prepare gives this thread a message queue and may be called only once per thread,
		// so each instance can run only once; it has to come before Looper.loop below.
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("phone", number);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(1, result);
		} catch (Exception e) {
			sendMessage(1001, e.getMessage());
			e.printStackTrace();
		}
		// sendMessage has already quit this looper, so loop() returns at once.
		Looper.loop();
	}
}
