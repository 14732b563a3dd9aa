/*
 * Holds one personal order record: order id and number, the ordering user's account and name,
 * product, amount, type, input time and status, all Strings fixed by the constructor.
 */
package com.sybetia.zhongrentong.model;

/**
 * 个人消费记录（接口 19 的 OrdersList）
 */
public class PersonalExpenseRecord {

	private String orderId;
	private String orderNum;
	private String orderUserAccount;
	private String orderUserName;
	private String orderProductName;
	/**
	 * The amount is a String, so arithmetic on it needs parsing first.
	 */
	private String orderAmount;
	private String typeName;
	private String orderInputTime;
	private String statusName;

	/**
	 * All nine arguments are Strings in a fixed order, so the compiler cannot catch two of them
	 * passed in swapped places.
	 */
	public PersonalExpenseRecord(String orderId, String orderNum, String orderUserAccount, String orderUserName, String orderProductName, String orderAmount, String typeName, String orderInputTime, String statusName) {
		super();
		this.orderId = orderId;
		this.orderNum = orderNum;
		this.orderUserAccount = orderUserAccount;
		this.orderUserName = orderUserName;
		this.orderProductName = orderProductName;
		this.orderAmount = orderAmount;
		this.typeName = typeName;
		this.orderInputTime = orderInputTime;
		this.statusName = statusName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public String getOrderProductName() {
		return orderProductName;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getOrderInputTime() {
		return orderInputTime;
	}

	public String getStatusName() {
		return statusName;
	}
}
