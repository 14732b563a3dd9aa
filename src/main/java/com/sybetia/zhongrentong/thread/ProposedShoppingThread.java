/*
 * Places a purchase request from a background thread. User ID, product ID, quantity, remark, pay
 * type and second-level password are posted with a type through HttpUtils. The Handler gets code
 * 46 with the response text, or code 1046 with the exception message.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ProposedShoppingThread extends PublicThread{
	private String type;
	private String productId;
	private String quantity;
	private String remark;
	private String payType;
	private String password2;
	private String userId;
	/**
	 * userId is the second argument, ahead of productId, unlike the field order. quantity is a
	 * string and is sent as given without parsing, so a value such as "2" goes out unchanged.
	 */
	public ProposedShoppingThread(Context context,Handler handler,
			String type,String userId,String productId,String quantity,String remark,
			String payType,String password2) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.productId=productId;
		this.quantity=quantity;
		this.remark=remark;
		this.payType=payType;
		this.password2=password2;
		this.userId=userId;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> params =new HashMap<String, String>();
		params.put("type", type);
		params.put("User_ID", userId);
		params.put("Product_ID", productId);
		params.put("quantity", quantity);
		params.put("Remark", remark);
		params.put("PayType", payType);
		params.put("Password2", password2);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(46, result);
		} catch (Exception e) {
			sendMessage(1046, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
