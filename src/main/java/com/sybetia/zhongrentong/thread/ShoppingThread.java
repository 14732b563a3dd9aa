/*
 * Places a product purchase on a worker thread. run copies product, quantity, remark, pay type and
 * second password into form fields and posts them with HttpUtils.post. It reports the server reply
 * to the Handler as SHOPPING (14), or the exception message as SHOPPING + 1000 = 1014, then loops
 * on the prepared Looper until it is quit.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShoppingThread extends PublicThread {

	private String type;
	private String productId;
	private String quantity;
	private String remark;
	private String payType;
	private String password2;

	/**
	 * quantity arrives as a string and is forwarded without parsing or range checks, so any
	 * validation has to happen before the thread is built.
	 */
	public ShoppingThread(Context context, Handler handler, String type,
			String productId, String quantity, String remark, String payType,
			String password2) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.productId = productId;
		this.quantity = quantity;
		this.remark = remark;
		this.payType = payType;
		this.password2 = password2;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		// Keys such as "Product_ID" and "quantity" go out exactly as written, case included, and
		// must match the server's field names.
		map.put("type", type);
		map.put("Product_ID", productId);
		map.put("quantity", quantity);
		map.put("Remark", remark);
		map.put("PayType", payType);
		map.put("Password2", password2);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.SHOPPING, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.SHOPPING + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
