/*
 * Loads a page of team data on a worker thread. run posts type, page and page size via
 * HttpUtils.post and reports the reply to the Handler as TEAM (31), or the exception message as
 * TEAM + 1000 = 1031.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class TeamThread extends PublicThread {

	private String type;
	/**
	 * page is kept as a string, unlike the int page in ShareIndexThread, so the caller supplies
	 * the exact text that is sent, e.g. "1".
	 */
	private String page;
	private String pageSize;

	public TeamThread(Context context, Handler handler, String type,
			String page, String pageSize) {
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
		map.put("page", page);
		map.put("PageSize", pageSize);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.TEAM, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.TEAM + 1000, e.getMessage());
			e.printStackTrace();
		}
		// run blocks here on this thread's message queue until the looper is quit.
		Looper.loop();
	}

}
