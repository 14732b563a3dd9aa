/*
 * Registers an account with only the core fields on a background thread: type, account,
 * verification code, password, second-level password and referrer, posted through HttpUtils. The
 * Handler is sent code 47 with the response text, or code 1047 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class Regist2Thread  extends PublicThread{

	private String type;
	private String  account;// 账号
	private String  vcode ;// 验证码
	private String  password ;// 密码
	private String  password2;// 二级密码
	private String  user_Parent;// 推荐人
	/**
	 * These keys ("Account", "Vcode", "Password", "Password2", "User_Parent") are also used by
	 * RegistThread's fuller registration request, in the same case.
	 */
	public Regist2Thread(Context context,Handler handler,
			String type,String account,String vcode,
		String password,String password2,String user_Parent) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.account=account;
		this.vcode=vcode;
		this.password=password;
		this.password2=password2;
		this.user_Parent=user_Parent;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> params =new HashMap<String, String>();
		params.put("type", type);
		params.put("Account", account);
		params.put("Vcode", vcode);
		params.put("Password", password);
		params.put("Password2", password2);
		params.put("User_Parent", user_Parent);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(47, result);
		} catch (Exception e) {
			sendMessage(1047, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
