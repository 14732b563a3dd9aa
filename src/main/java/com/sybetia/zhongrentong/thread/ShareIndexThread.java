/*
 * Fetches one page of share entries on a worker thread. run packs type, page, page size and the
 * only-mine flag into form fields, posts them with HttpUtils.post, and passes the reply to the
 * Handler as SHARE_INDEX (50), or the exception message as SHARE_ERROR (52).
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareIndexThread extends PublicThread {

	private String type;
	private int page;
	private String PageSize;
	private String IsOnlyMy;
	private Context context;

	public ShareIndexThread(Context context, Handler handler, String type,
			int page, String pageSize, String isOnlyMy) {
		this.type = type;
		this.page = page;
		PageSize = pageSize;
		IsOnlyMy = isOnlyMy;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The int page becomes text here, so 3 is sent as "3"; the other values are already
		// strings and go in unchanged, null included.
		map.put("page", page + "");
		map.put("PageSize", PageSize);
		map.put("IsOnlyMy", IsOnlyMy);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.SHARE_INDEX, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.SHARE_ERROR, e.getMessage());
			e.printStackTrace();
		}
		// After the result is sent, loop blocks this thread on its message queue, so run does not
		// return until the looper is quit.
		Looper.loop();

	}

}
