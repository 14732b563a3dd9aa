/*
 * Asks on a worker thread whether the user's data is already organized, posting only the given
 * type through HttpUtils.post. The reply or exception message goes to sendMessage under
 * IS_ORGANIZING_DATA or IS_ORGANIZING_DATA + 1000.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 判断是否已整理资料
 */
public class IsOrganizingDataThread extends PublicThread {
	private String type;

	public IsOrganizingDataThread(Context context, Handler handler, String type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		try {
			// The post runs on this thread and holds it until HttpUtils.post returns or throws.
			String result = HttpUtils.post(context, params);
			sendMessage(Contents.ApiType.IS_ORGANIZING_DATA, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.IS_ORGANIZING_DATA + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
