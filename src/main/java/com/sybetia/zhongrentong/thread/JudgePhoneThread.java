/*
 * Posts a phone number with a type value through HttpUtils on a background thread. It sends the
 * Handler code 4 with the response text, or code 1004 with the exception message when the call
 * throws.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class JudgePhoneThread extends PublicThread{
	private String type;
	private String number;
	public JudgePhoneThread(Context context,Handler handler,
			String type,String number) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.number=number;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("phone", number);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(4, result);
		} catch (Exception e) {
			// e.getMessage() can be null for an exception built without a message, so the failure
			// message may carry null.
			sendMessage(1004, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
