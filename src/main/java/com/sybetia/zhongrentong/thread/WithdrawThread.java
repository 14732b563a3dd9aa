/*
 * Submits a withdrawal request on a worker thread. run builds a form from the amount, remark,
 * second password, region and bank details and posts it with HttpUtils.post. It sends the reply to
 * the Handler as WITHDRAW (22), or the exception message as WITHDRAW + 1000 = 1022. The thread
 * prepares a Looper first and loops afterwards, staying alive until that looper is quit.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class WithdrawThread extends PublicThread {

	private String type;
	private String amount;
	private String remark;
	private String password2;
	private String province;
	private String city;
	private String county;
	private String bank;
	private String bank2;
	private String bankAccount;

	/**
	 * Each argument is stored in its matching field, and the order of the assignments has no
	 * effect. The long run of same-typed strings means a caller who swaps two of them still
	 * compiles and sends values under the wrong keys.
	 */
	public WithdrawThread(Context context, Handler handler, String type,
			String amount, String remark, String password2, String province,
			String city, String county, String bank, String bank2,
			String bankAccount) {
		this.context = context;
		this.handler = handler;
		this.password2 = password2;
		this.province = province;
		this.city = city;
		this.county = county;
		this.bank = bank;
		this.bank2 = bank2;
		this.bankAccount = bankAccount;
		this.type = type;
		this.remark = remark;
		this.amount = amount;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("Amount", amount);
		map.put("Password2", password2);
		map.put("Remark", remark);
		// Key case differs between fields: "province" and "city" are lower case, while "County"
		// and the rest are capitalised. Each key is sent exactly as written, so edits must keep
		// the server's spelling.
		map.put("province", province);
		map.put("city", city);
		map.put("County", county);
		map.put("Bank", bank);
		map.put("Bank2", bank2);
		map.put("BankAccount", bankAccount);
		try {
			String result = HttpUtils.post(context, map);
			sendMessage(Contents.ApiType.WITHDRAW, result);
		} catch (Exception e) {
			sendMessage(Contents.ApiType.WITHDRAW + 1000, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
