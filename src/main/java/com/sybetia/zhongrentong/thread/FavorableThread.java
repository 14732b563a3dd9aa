/*
 * Posts type, User_ID and Product_ID through HttpUtils.post on its own thread. A reply goes to
 * sendMessage with code 45; an exception sends its message with code 1045 and prints its stack
 * trace.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FavorableThread extends PublicThread {

	private String type;
	private String userID;
	private String productID;

	public FavorableThread(Context context, Handler handler, String type, String userID, String productID) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.userID = userID;
		this.productID = productID;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// userID and productID are sent as given. HashMap accepts null values, so a missing id is
		// put as null rather than rejected here.
		map.put("User_ID", userID);
		map.put("Product_ID", productID);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(45, strResult);
		} catch (Exception e) {
			sendMessage(1045, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
