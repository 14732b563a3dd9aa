/*
 * Posts a user ID and a date with a type value through HttpUtils on a background thread. It
 * reports to the Handler with code 34 and the response text, or code 1034 and the exception
 * message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceTimeThread extends PublicThread{
	private String type;
	private String userId;
	private String date;
	/**
	 * Constructor order is type, userId, date, while the keys are "User_ID" and "Date"; both
	 * values are strings sent exactly as passed.
	 */
	public ServiceTimeThread(Context context,Handler handler,
			String type,String userId,String date) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.userId=userId;
		this.date=date;
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> params=new HashMap<String, String>();
		params.put("type", type);
		params.put("Date",date);
		params.put("User_ID", userId);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(34, result);
		} catch (Exception e) {
			sendMessage(1034, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
