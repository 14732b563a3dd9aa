/*
 * Posts type and an ID taken from msgId through HttpUtils.post on a background thread. The reply
 * goes to sendMessage with code 59, or an exception's message goes with code 1059.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DeleteFeedbackThread extends PublicThread {

	private String type;
	private String msgId;

	public DeleteFeedbackThread(Context context, Handler handler, String type, String msgId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.msgId = msgId;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// msgId is sent under the key "ID", the same key DeleteMessageThread uses; the two differ
		// only in their result codes, 59 here and 58 there.
		map.put("ID", msgId);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(59, strResult);
		} catch (Exception e) {
			sendMessage(1059, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
