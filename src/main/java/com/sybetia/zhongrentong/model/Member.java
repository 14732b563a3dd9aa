/*
 * Data holder for one member as six strings, built through the full constructor or the empty one
 * plus setters. The class keeps proxyName, district, userAward and checkDate independent, so it
 * does not enforce which of them is filled for a given member type, and callers decide how to read
 * an empty or null one.
 */
package com.sybetia.zhongrentong.model;

//Account       String  会员账号。
//Name  String  会员姓名。
//Proxy_Name    String  加盟店店名，如果会员是加盟主，则显示加盟的商店名，msg字段为空。
//District  String  区级代理名称，如果会员是区级代理，则显示归属区域字段，msg字段为空。
//userAward String  扩展字段，预留备用。如果省级，则显示“省级代理”；市级，则显示“市级代理”。
//CheckDate String  如果会员类型为加盟主，则显示其绑定日期；如果为区级代理，则显示其认证日期。


public class Member {
	private String account;
	private String name;
	private String proxyName;
	private String district;
	private String userAward;
	private String checkDate;
	
	public Member() {
		super();
	}
	
	/**
	 * All six parameters are Strings in field order, so a swapped pair compiles without error.
	 */
	public Member(String account, String name, String proxyName,
			String district, String userAward, String checkDate) {
		super();
		this.account = account;
		this.name = name;
		this.proxyName = proxyName;
		this.district = district;
		this.userAward = userAward;
		this.checkDate = checkDate;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProxyName() {
		return proxyName;
	}

	public void setProxyName(String proxyName) {
		this.proxyName = proxyName;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getUserAward() {
		return userAward;
	}

	public void setUserAward(String userAward) {
		this.userAward = userAward;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

}
