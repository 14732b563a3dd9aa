/*
 * Holds one ordered service line as four strings with getters and setters and no logic; the id is
 * kept under orderId.
 */
package com.sybetia.zhongrentong.model;

//orderProductID	String	任务项目序列号ID。
//OrderNum	String	订单号。
//OrderProductName	String	任务名称。
//OrderKYY	String	是否有可用余额，1有，没有则为空。

public class ServiceItem {
	
	private String orderId;
	private String orderNum;
	private String orderProductName;
	/**
	 * Kept as raw text with no boolean accessor, so any availability check compares this string in
	 * caller code.
	 */
	private String orderKYY;
	
	public ServiceItem() {
		super();
	}

	/**
	 * Parameter order matches field order, and all four are Strings.
	 */
	public ServiceItem(String orderId, String orderNum,
			String orderProductName, String orderKYY) {
		super();
		this.orderId = orderId;
		this.orderNum = orderNum;
		this.orderProductName = orderProductName;
		this.orderKYY = orderKYY;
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

	public String getOrderProductName() {
		return orderProductName;
	}

	public void setOrderProductName(String orderProductName) {
		this.orderProductName = orderProductName;
	}

	public String getOrderKYY() {
		return orderKYY;
	}

	public void setOrderKYY(String orderKYY) {
		this.orderKYY = orderKYY;
	}
	
}
