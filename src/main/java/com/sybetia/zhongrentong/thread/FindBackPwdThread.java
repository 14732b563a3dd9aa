/*
 * Sends a phone number, the Vcode value and two password values, with the type, through
 * HttpUtils.post on a background thread. The reply goes to sendMessage with code 8, or the
 * exception message with code 1008.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FindBackPwdThread extends PublicThread {
	
	private String type;
	private String number;
	private String vcode;
	private String passWord;
	private String passWord2;
	
	public FindBackPwdThread(Context context, Handler handler, String type, String number, String vcode, String passWord, String passWord2) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.number = number;
		this.vcode = vcode;
		this.passWord = passWord;
		this.passWord2 = passWord2;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The constructor's number argument is sent under the key "Phone".
		map.put("Phone", number);
		map.put("Vcode", vcode);
		// passWord and passWord2 are sent separately as Password and Password2, and this code does
		// not compare them before sending.
		map.put("Password", passWord);
		map.put("Password2", passWord2);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(8, strResult);
		} catch (Exception e) {
			sendMessage(1008, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
