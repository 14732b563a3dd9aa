/*
 * Posts a phone number and password with a type value through HttpUtils on a background thread.
 * The outcome goes to the Handler as code 7 with the response text, or code 1007 with the
 * exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginThread extends PublicThread{
	private String type;
	private String number;
	private String passWord;
	public LoginThread(Context context,Handler handler,
			String type,String number,String passWord) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.number=number;
		this.passWord=passWord;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params=new HashMap<String, String>();
		// Keys here are capitalised as "Phone" and "Password", unlike the lower-case "phone" in
		// the other phone requests; each key string is used exactly as written.
		params.put("type", type);
		params.put("Phone", number);
		params.put("Password", passWord);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(7, result);
		} catch (Exception e) {
			sendMessage(1007, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
