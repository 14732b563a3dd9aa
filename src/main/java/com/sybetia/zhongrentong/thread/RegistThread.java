/*
 * Registers an account with the full set of profile fields on a background thread. The constructor
 * stores the account, verification code, both passwords, a proxy flag, referrer, personal,
 * address, contact, guardian and bank details, plus a remark. run() puts them into a string map
 * under fixed keys and posts it once through HttpUtils. It then reports to the Handler with code 6
 * and the response text, or code 1006 and the exception message. The proxy flag is the only
 * non-string input.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RegistThread extends PublicThread{
	private String type;
	private String  account;// 账号
	private String  vcode ;// 验证码
	private String  password ;// 密码
	private String  password2;// 二级密码
	private int  user_Proxy;// 是否为代理
	private String  birthday;// 生日
	private String  user_Parent;// 推荐人
	private String  name;// 名称
	private String  sex;// 性别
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
	private String  remark;// 备注
	/**
	 * Argument order is fixed and long: user_Proxy, the only int, sits between password2 and
	 * user_Parent, and birthday comes after sex. Since the rest are all strings, a misplaced
	 * string argument still compiles.
	 */
	public RegistThread(Context context,Handler handler,
			String type,String account,String vcode,
		String password,String password2,int user_Proxy,String user_Parent,String name,
		String sex,String birthday,String iDCard,String occupation,String school,
		String province,String city,String county,String address,String qq,String email,
		String guardianName,String guardianPhone,String bank,String bank2,String bankAccountName,
		String bankAccount,String remark) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.account=account;
		this.vcode=vcode;
		this.password=password;
		this.password2=password2;
		this.birthday=birthday;
		this.user_Parent=user_Parent;
		this.name=name;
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
		this.remark=remark;
		this.user_Proxy=user_Proxy;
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
		// The int flag becomes a string by concatenation with "", so 1 is sent as "1" and 0 as
		// "0"; unlike the string fields it can never be null.
		params.put("User_Proxy",user_Proxy+"");
		params.put("Birthday", birthday);
		params.put("User_Parent", user_Parent);
		params.put("Name", name);
		params.put("Sex", sex);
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
		// Remark is put last, but a HashMap keeps no insertion order, so its position among these
		// puts has no meaning.
		params.put("Remark", remark);
		try {
			String result=HttpUtils.post(context, params);
			sendMessage(6, result);
		} catch (Exception e) {
			sendMessage(1006, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}
}
