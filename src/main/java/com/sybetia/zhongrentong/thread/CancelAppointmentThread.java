/*
 * Posts type and Smo_ID through HttpUtils.post on its own thread and passes the reply to
 * sendMessage with code 42. An exception instead sends its message, which may be null, with code
 * 1042.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CancelAppointmentThread extends PublicThread {

	private String type;
	private String smo_id;

	public CancelAppointmentThread(Context context, Handler handler, String type, String smo_id) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.smo_id = smo_id;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("Smo_ID", smo_id);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(42, strResult);
		} catch (Exception e) {
			sendMessage(1042, e.getMessage());
			e.printStackTrace();
		}
		// The looper loop keeps this thread running until its looper is quit, even after the
		// result has been sent.
		Looper.loop();
	}

}
