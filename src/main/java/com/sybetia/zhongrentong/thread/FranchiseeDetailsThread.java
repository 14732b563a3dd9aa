/*
 * Posts type and User_id through HttpUtils.post on a background thread. The reply goes to
 * sendMessage with code 32, or the exception message with code 1032.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FranchiseeDetailsThread extends PublicThread {

	private String type;
	private String userId;

	public FranchiseeDetailsThread(Context context, Handler handler, String type, String userId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.userId = userId;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The key is "User_id" with a lowercase "id", unlike the "User_ID" key in FavorableThread;
		// keys are sent exactly as written.
		map.put("User_id", userId);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(32, strResult);
		} catch (Exception e) {
			sendMessage(1032, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
