/*
 * Uploads an image file on a worker thread. run calls HttpUtils.uploadImage with the context, the
 * file path and two fixed "56" arguments, then sends the reply to the Handler as UPLOAD (57), or
 * the exception message as 1057. It neither prepares nor loops a Looper, so the thread ends once
 * the message is sent.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class UpLoadThread extends PublicThread {

	private String type;
	private String file;

	public UpLoadThread(Context context, Handler handler, String type,
			String file) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.file = file;
	}

	@Override
	public void run() {
		super.run();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		try {
			String result = HttpUtils.uploadImage(context, file, "56", "56");
			sendMessage(Contents.ApiType.UPLOAD, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.UPLOAD + 1000, e.getMessage());
			e.printStackTrace();
		}

	}

}
