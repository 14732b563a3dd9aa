/*
 * Holds one fingerprint verification record: customer number, mobile number, creation date and
 * status name, all set by the constructor and read through getters, with no setters.
 */
package com.sybetia.zhongrentong.model;

/**
 * 指纹验证记录（接口 23 的 VerifyList）
 */
public class FingerprintRecord {

	private int id;
	private String customerNo;
	private String mobileNumber;
	private String createDate;
	private String statusName;

	public FingerprintRecord(int id, String customerNo, String mobileNumber, String createDate, String statusName) {
		super();
		this.id = id;
		this.customerNo = customerNo;
		this.mobileNumber = mobileNumber;
		this.createDate = createDate;
		this.statusName = statusName;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getStatusName() {
		return statusName;
	}
}
