/*
 * Same shape as Product but a separate type: an immutable int id, String name and String amount
 * set by the constructor.
 */
package com.sybetia.zhongrentong.model;

/**
 * 拟建店商品（接口 48 的 ProductsList）
 */
public class ProposedProduct {

	private int id;
	private String name;
	private String amount;

	public ProposedProduct(int id, String name, String amount) {
		super();
		this.id = id;
		this.name = name;
		this.amount = amount;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}
}
