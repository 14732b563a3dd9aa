/*
 * Collects a user's registration and profile data one field at a time through setters, so one
 * instance can be filled step by step. Being Serializable, it can travel in an Intent extra or a
 * Bundle. Nothing is validated: each setter stores its argument as it is, including null.
 */
package com.sybetia.zhongrentong.model;

import java.io.Serializable;

/**
 * 注册及完善资料时在页面之间传递的个人信息
 */
public class RegistInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible edits to the
	 * class; changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The String fields stay null until their setter runs, so readers must allow for a step that
	 * never set them.
	 */
	private String account;
	private String vcode;
	private String password;
	private String password2;
	private String user_Parent;
	/**
	 * user_Proxy is an int, so an unset value reads as 0 rather than null and cannot be told apart
	 * from an explicit 0.
	 */
	private int user_Proxy;
	private String name;
	private String sex;
	private String birthday;
	private String iDCard;
	private String occupation;
	private String school;
	private String province;
	private String city;
	private String county;
	private String qq;
	private String address;
	private String email;
	private String guardianName;
	private String guardianPhone;
	private String bank;
	private String bank2;
	private String bankAccountName;
	private String bankAccount;

	/**
	 * The no-argument constructor leaves every field at its default; the caller fills the instance
	 * through the setters.
	 */
	public RegistInfo() {
		super();
	}

	public String getPassword2() {
		return password2;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * The getter and setter names keep the lower-case leading i of the iDCard field.
	 */
	public String getiDCard() {
		return iDCard;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getSchool() {
		return school;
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

	public String getQq() {
		return qq;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getGuardianName() {
		return guardianName;
	}

	public String getGuardianPhone() {
		return guardianPhone;
	}

	public String getBank() {
		return bank;
	}

	public String getBank2() {
		return bank2;
	}

	public String getBankAccountName() {
		return bankAccountName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public int getUser_Proxy() {
		return user_Proxy;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public void setUser_Parent(String user_Parent) {
		this.user_Parent = user_Parent;
	}

	public void setUser_Proxy(int user_Proxy) {
		this.user_Proxy = user_Proxy;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setiDCard(String iDCard) {
		this.iDCard = iDCard;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGuardianName(String guardianName) {
		this.guardianName = guardianName;
	}

	public void setGuardianPhone(String guardianPhone) {
		this.guardianPhone = guardianPhone;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setBank2(String bank2) {
		this.bank2 = bank2;
	}

	public void setBankAccountName(String bankAccountName) {
		this.bankAccountName = bankAccountName;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}
