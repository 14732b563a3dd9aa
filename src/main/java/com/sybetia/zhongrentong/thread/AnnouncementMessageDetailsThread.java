/*
 * Fetches one record by ID on a background thread. run() posts type and ID through HttpUtils.post
 * and passes the reply text to sendMessage with code 27. If the call throws, it sends the
 * exception message, which may be null, with code 1027.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementMessageDetailsThread extends PublicThread {

	private String type;
	private String id;

	public AnnouncementMessageDetailsThread(Context context, Handler handler, String type, String id) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.id = id;
	}

	@Override
	public void run() {
		super.run();
		// Looper.prepare() throws if the running thread already has a looper. run() must therefore
		// execute on the fresh thread that start() creates, not be called directly from the main
		// thread.
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("ID", id);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(27, strResult);
		} catch (Exception e) {
			sendMessage(1027, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
