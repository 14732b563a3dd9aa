/*
 * Submits text content on a background thread. type and Content go through HttpUtils.post, and the
 * reply reaches sendMessage with code 29, or the exception message with code 1029.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackThread extends PublicThread {

	private String type;
	private String content;

	public FeedbackThread(Context context, Handler handler, String type, String content) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.content = content;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The content string is put as given: empty text is not checked here and is sent as an
		// empty value.
		map.put("Content", content);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(29, strResult);
		} catch (Exception e) {
			sendMessage(1029, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
