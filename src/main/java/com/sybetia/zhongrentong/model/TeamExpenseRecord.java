/*
 * Data holder for one team expense or order row: nine strings plus an int, filled through the full
 * constructor or the empty constructor and setters. Amount, time and status stay as text, so any
 * sum, sort or date comparison must parse them in caller code, and unset fields read as null or 0.
 */
package com.sybetia.zhongrentong.model;

//OrderID   String  订单ID。
//OrderNum  String  订单号，从前往后12位的时间和日期。
//OrderUserAccount  String  消费者账号。
//Order_Name    String	合作客户名称
//OrderProductName  String	消费项目名字。
//OrderAmount   String	最终成交金额。
//TypeName  String	订单流水记录显示值。
//OrderInputTime	String	消费时间。
//StatusName    String	当前业务状态/充值状态。
//PayType   Int 支付类型 0-9：订单流水中 充值类别显示值。

public class TeamExpenseRecord {
	
	private String orderId;
	private String orderNum;
	private String orderUserAccount;
	private String orderUserName;
	private String orderProductName;
	/**
	 * Stored as a string, so adding or comparing amounts needs parsing first, and a value that is
	 * not numeric is not caught here.
	 */
	private String orderAmount;
	private String typeName;
	private String orderInputTime;
	private String statusName;
	/**
	 * The one int among the fields; nothing here ties it to typeName or statusName, so each is set
	 * on its own.
	 */
	private int series;
	
	public TeamExpenseRecord() {
		super();
	}

	/**
	 * Ten arguments in field order, the first nine all Strings, so a misplaced argument among them
	 * compiles and is stored without error.
	 */
	public TeamExpenseRecord(String orderId, String orderNum,
			String orderUserAccount, String orderUserName,
			String orderProductName, String orderAmount, String typeName,
			String orderInputTime, String statusName, int series) {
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
		this.series = series;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderUserAccount() {
		return orderUserAccount;
	}

	public void setOrderUserAccount(String orderUserAccount) {
		this.orderUserAccount = orderUserAccount;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public void setOrderUserName(String orderUserName) {
		this.orderUserName = orderUserName;
	}

	public String getOrderProductName() {
		return orderProductName;
	}

	public void setOrderProductName(String orderProductName) {
		this.orderProductName = orderProductName;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getOrderInputTime() {
		return orderInputTime;
	}

	public void setOrderInputTime(String orderInputTime) {
		this.orderInputTime = orderInputTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int series) {
		this.series = series;
	}

}
