/*
 * Submits a user's profile fields through HttpUtils.post on a background thread: personal details,
 * address, contact, guardian, bank details and a second-level password. The constructor only
 * stores its arguments; run() copies them into a string map under fixed keys and posts it once. It
 * then reports to the Handler with code 41 and the response text, or code 1041 and the exception
 * message. Each field is passed as a String and none is validated or trimmed here.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyInformationThread extends PublicThread{
	private String type;
	private String  userProxy;// 是否为代理
	private String  name;// 名称
	private String  sex;// 性别
	private String  birthday;// 生日
	private String  iDCard;// 身份证号
	private String  occupation;// 用户身份
	private String  school;// 学校
	private String  province;// 省
	private String  city;// 市
	private String  county;// 县
	private String  address;// 详细地址
	private String  qq;// qq
	private String  email;// 邮箱
	private String  guardianName;// 监护人姓名
	private String  guardianPhone;// 监护人电话
	private String  bank;// 开户银行
	private String  bank2;//开户银行支行
	private String  bankAccountName;// 银行账号名称
	private String  bankAccount;// 银行账号
	private String  password2;// 二级密码
	/**
	 * Parameter order differs from field order: password2 comes right after type, and userProxy
	 * and name come last. Callers must follow this constructor's order; since every argument is a
	 * String, a swap still compiles.
	 */
	public ModifyInformationThread(Context context,Handler handler,
			String type,String  password2,String  sex,String  birthday,String  iDCard,
			String  occupation,String  school,String  province,String  city,String  county,
			String  address,String  qq,String  email,String  guardianName,String  guardianPhone,
			String  bank,String  bank2,String  bankAccountName,String  bankAccount,String  userProxy,String  name) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.password2=password2;
		this.birthday=birthday;
		this.sex=sex;
		this.iDCard=iDCard;
		this.occupation=occupation;
		this.school=school; 
		this.province=province;
		this.city=city;
		this.county=county;
		this.address=address;
		this.qq=qq;
		this.email=email;
		this.guardianName=guardianName;
		this.guardianPhone=guardianPhone;
		this.bank=bank;
		this.bank2=bank2;
		this.bankAccountName=bankAccountName;
		this.bankAccount=bankAccount;
		this.userProxy=userProxy;
		this.name=name;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		// A HashMap keeps no insertion order, so the order of these puts has no effect; mixed key
		// casing such as "province" beside "County" is kept exactly as written.
		Map<String, String> params =new HashMap<String, String>();
		params.put("User_Proxy",userProxy);
		params.put("Name", name);
		params.put("type", type);
		params.put("Sex", sex);
		params.put("Birthday", birthday);
		params.put("IDCard", iDCard);
		params.put("Occupation",occupation);
		params.put("School", school);
		params.put("province", province);
		params.put("city", city);
		params.put("County",county);
		params.put("Address", address);
		params.put("QQ",qq);
		params.put("Email", email);
		params.put("GuardianName",guardianName);
		params.put("GuardianPhone", guardianPhone);
		params.put("Bank", bank);
		params.put("Bank2", bank2);
		params.put("BankAccountName",bankAccountName);
		params.put("BankAccount", bankAccount);
		params.put("Password2", password2);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(41, result);
		} catch (Exception e) {
			sendMessage(1041, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
