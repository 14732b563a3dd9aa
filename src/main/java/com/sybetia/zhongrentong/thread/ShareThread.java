/*
 * Sends a share in a single request. run posts type, description, image value and title as form
 * fields with HttpUtils.post on this worker thread, then reports the reply to the Handler under
 * SHARE (56).
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareThread extends PublicThread {

	private String type;
	private String description;
	private String imagefile;
	private String title;

	public ShareThread(Context context, Handler handler, String type, String description,
			String imagefile, String title) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.description = description;
		this.imagefile = imagefile;
		this.title = title;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("Description", description);
		// The constructor's imagefile argument is sent under the key "ImageUrl"; every key must
		// match the server's field name exactly.
		map.put("ImageUrl", imagefile);
		map.put("Title", title);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.SHARE, result);
		} catch (Exception e) {
			// A failure is reported as SHARE + 1000, i.e. 1056, with the exception message; adding
			// 1000 keeps failure codes clear of every ApiType (1 to 60) and Msg (100 to 104)
			// value.
			sendMessage(Contents.ApiType.SHARE + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
