/*
 * Posts a map with the given type through HttpUtils.post on a worker thread and reports the reply
 * through sendMessage. On failure it sends the exception message under GET_BANK_LIST + 1000
 * instead.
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
 * 银行列表（类型 3）或支付方式（类型 17），两者都回 GET_BANK_LIST
 */
public class GetBankListThread extends PublicThread {
	private String type;

	public GetBankListThread(Context context, Handler handler, String type) {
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
			String result = HttpUtils.post(context, params);
			// The code is the same whatever type was sent, so the receiver must remember which
			// request it made.
			sendMessage(Contents.ApiType.GET_BANK_LIST, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.GET_BANK_LIST + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
