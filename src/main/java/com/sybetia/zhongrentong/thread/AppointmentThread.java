/*
 * Sends an order request on a background thread. type, Order_ID and Sm_id go through
 * HttpUtils.post, and the reply reaches sendMessage with code 37, or the exception message with
 * code 1037 when the post throws.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AppointmentThread extends PublicThread {

	private String type;
	private String orderId;
	private String smId;

	public AppointmentThread(Context context, Handler handler, String type, String orderId, String smId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.orderId = orderId;
		this.smId = smId;
	}

	@Override
	public void run() {
		super.run();
		// Looper.prepare() throws if the running thread already has a looper, so run() must
		// execute on a fresh thread started for it.
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("Order_ID", orderId);
		map.put("Sm_id", smId);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(37, strResult);
		} catch (Exception e) {
			sendMessage(1037, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
