/*
 * On a background thread, posts type and PostID through HttpUtils.post. The reply goes to
 * sendMessage under code 60, or the exception message under 1060.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DeleteShareThread extends PublicThread {

	private String type;
	private String postId;

	public DeleteShareThread(Context context, Handler handler, String type, String postId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.postId = postId;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// postId is sent under "PostID", the same key GetCommentListThread uses for its post id.
		map.put("PostID", postId);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(60, strResult);
		} catch (Exception e) {
			sendMessage(1060, e.getMessage());
			e.printStackTrace();
		}
		// Blocks in the looper until it is quit, so the thread does not finish once the result is
		// sent.
		Looper.loop();
	}

}
