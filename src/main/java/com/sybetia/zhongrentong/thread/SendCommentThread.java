/*
 * Posts a comment on a background thread: the type, post ID and comment text go through HttpUtils.
 * The Handler receives code 55 with the response text, or code 1055 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SendCommentThread extends PublicThread{
	private String type;
	private String postId;
	private String description;
	public SendCommentThread(Context context,Handler handler,
			String type,String postId,String description) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.postId=postId;
		this.description=description;
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String,String> params =new HashMap<String, String>();
		params.put("type", type);
		params.put("PostID", postId);
		// The comment text is put as given; an empty or null description is not rejected here.
		params.put("Description", description);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(55, result);
		} catch (Exception e) {
			sendMessage(1055, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
