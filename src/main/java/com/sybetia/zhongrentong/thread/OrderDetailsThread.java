/*
 * Asks for one order's details on a background thread by posting the type and order ID through
 * HttpUtils. It then sends the Handler code 16 with the response text, or code 1016 with the
 * exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsThread extends PublicThread{
	private String type;
	private String orderId;
	public OrderDetailsThread(Context context,Handler handler,
			String type,String orderId) {
		this.context=context;
		this.handler=handler;
		this.orderId=orderId;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		params.put("Order_ID", orderId);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(16, result);
		} catch (Exception e) {
			// The stack trace is printed only after the failure message is sent, so the Handler is
			// told first.
			sendMessage(1016, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
