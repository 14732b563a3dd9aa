/*
 * Holds one franchise store's account, names, phone, address parts and coordinates, all passed in
 * one constructor call and never changed after.
 */
package com.sybetia.zhongrentong.model;

/**
 * 加盟店（接口 2 的 MembersList）
 */
public class Franchisee {

	private int id;
	private String account;
	private String nickName;
	private String name;
	private String phone;
	private String address;
	private String province;
	private String city;
	private String county;
	/**
	 * The coordinates are Strings, so any map or distance code must parse them to numbers before
	 * use.
	 */
	private String userLongitude;
	private String userLatitude;
	private String regist;
	private String reference;

	/**
	 * The thirteen arguments are positional and twelve of them are Strings, so swapping two of
	 * them, such as province and city, still compiles but stores wrong data.
	 */
	public Franchisee(int id, String account, String nickName, String name, String phone, String address, String province, String city, String county, String userLongitude, String userLatitude, String regist, String reference) {
		super();
		this.id = id;
		this.account = account;
		this.nickName = nickName;
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.province = province;
		this.city = city;
		this.county = county;
		this.userLongitude = userLongitude;
		this.userLatitude = userLatitude;
		this.regist = regist;
		this.reference = reference;
	}

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getUserLongitude() {
		return userLongitude;
	}

	public String getUserLatitude() {
		return userLatitude;
	}
}
