/*
 * Submits a parentAccount value with a type through HttpUtils on a background thread. The caller's
 * Handler then gets code 5 with the response text, or code 1005 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class JudgeReferrerThread extends PublicThread{

	private String type;
	private String parentAccount;
	public JudgeReferrerThread(Context context,Handler handler,
			String type,String parentAccount) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.parentAccount = parentAccount;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params =new HashMap<String, String>();
		params.put("type", type);
		// The key is "parentAccount" in exactly this case; HashMap keys are case-sensitive, and a
		// null account is stored as null without any check here.
		params.put("parentAccount", parentAccount);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(5, result);
		} catch (Exception e) {
			sendMessage(1005, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
