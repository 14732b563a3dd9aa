/*
 * Requests a page of records on its own thread. type, page and PageSize go through HttpUtils.post,
 * and the reply reaches sendMessage with code 19, or the exception message with code 1019.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FingerprintRecordingThread extends PublicThread {

	private String type;
	private int page;
	private int pageSize;

	public FingerprintRecordingThread(Context context, Handler handler, String type, int page, int pageSize) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// page and pageSize are ints turned into decimal text by concatenation; for example, page
		// 3 and pageSize 20 become "3" and "20".
		map.put("page", page + "");
		map.put("PageSize", pageSize + "");
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(19, strResult);
		} catch (Exception e) {
			sendMessage(1019, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
