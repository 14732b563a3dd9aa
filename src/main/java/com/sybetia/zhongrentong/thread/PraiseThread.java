/*
 * Posts a post ID with a type value through HttpUtils on a background thread. It reports to the
 * Handler as code 53 with the response text, or code 1053 with the exception message if the call
 * throws.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PraiseThread extends PublicThread{
	private String type;
	private String postID;
	public PraiseThread(Context context,Handler handler,
			String type,String postID) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.postID=postID;
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params=new HashMap<String, String>();
		params.put("type", type);
		params.put("PostID",postID);
		try {
			// Any Exception thrown by the post is caught below and becomes code 1053 instead of
			// ending the thread.
			String result=HttpUtils.post(context, params);
			sendMessage(53, result);
		} catch (Exception e) {
			sendMessage(1053, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
