/*
 * Sends a password change on a background thread by posting the type, the current second-level
 * password and four new-password strings through HttpUtils. The Handler receives code 28 with the
 * response text, or code 1028 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdThread extends PublicThread{
	private String type;
	private String password2;
	private String newPassword;
	private String newPassword1;
	private String newPassword2;
	private String newPassword21;
	/**
	 * The constructor stores the four new-password arguments unchanged, in the same order as the
	 * NewPassword, NewPassword1, NewPassword2 and NewPassword21 keys they are posted under; they
	 * are not compared with each other in this class.
	 */
	public ModifyPwdThread(Context context,Handler handler,
			String type,String password2,String newPassword,String newPassword1,
			String newPassword2,String newPassword21) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.password2=password2;
		this.newPassword=newPassword;
		this.newPassword1=newPassword1;
		this.newPassword2=newPassword2;
		this.newPassword21=newPassword21;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String>params=new HashMap<String, String>();
		params.put("type", type);
		params.put("Password2", password2);
		params.put("NewPassword", newPassword);
		params.put("NewPassword1", newPassword1);
		params.put("NewPassword2", newPassword2);
		params.put("NewPassword21", newPassword21);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(28, result);
		} catch (Exception e) {
			sendMessage(1028, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
