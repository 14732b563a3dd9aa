/*
 * Submits a share's description, image reference and title as form fields through HttpUtils.post
 * on a worker thread, then passes the server reply to the caller's Handler via sendMessage. The
 * thread prepares a Looper before the request and enters Looper.loop after it, so it stays alive
 * until that looper is quit.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareCreateThread extends PublicThread {

	private String Description;
	private String Imagefile;
	private String Title;
	private Context context;

	public ShareCreateThread(String description, String imagefile,
			String title, Handler handler, Context context) {
		Description = description;
		Imagefile = imagefile;
		Title = title;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Description", Description);
		// Concatenating with an empty string turns a null image reference into the text "null",
		// not a null map value; Description and Title go in as given, null included.
		map.put("Imagefile", Imagefile + "");
		map.put("Title", Title);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.SHARE_CREATE, result);
		} catch (Exception e) {
			// Failure is reported as SHARE_ERROR (52) carrying the exception message, which may
			// itself be null, so the receiver tells success from failure by the message code
			// alone.
			sendMessage(Contents.ApiType.SHARE_ERROR, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
