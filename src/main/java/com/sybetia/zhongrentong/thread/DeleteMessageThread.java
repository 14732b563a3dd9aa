/*
 * Posts type and ID, taken from msgId, on its own thread. The reply goes to sendMessage with code
 * 58, or the exception message with code 1058 if HttpUtils.post throws.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DeleteMessageThread extends PublicThread {

	private String type;
	private String msgId;

	public DeleteMessageThread(Context context, Handler handler, String type, String msgId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.msgId = msgId;
	}

	@Override
	public void run() {
		super.run();
		// Calling run() directly from the main thread, which already has a looper, makes
		// Looper.prepare() throw; it must run on a newly started thread.
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("ID", msgId);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(58, strResult);
		} catch (Exception e) {
			sendMessage(1058, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
