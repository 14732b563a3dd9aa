/*
 * Fetches one item by ID on a background thread. The request shape is the same as in
 * AnnouncementMessageDetailsThread, and only the result codes differ: 26 on a reply, 1026 on an
 * exception.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CommontMessageDetailsThread extends PublicThread {

	private String type;
	private String id;

	public CommontMessageDetailsThread(Context context, Handler handler, String type, String id) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.id = id;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("ID", id);
		try {
			// Any exception thrown by the post lands in the catch below and is reported under 1026
			// instead of 26.
			String strResult = HttpUtils.post(context, map);
			sendMessage(26, strResult);
		} catch (Exception e) {
			sendMessage(1026, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
