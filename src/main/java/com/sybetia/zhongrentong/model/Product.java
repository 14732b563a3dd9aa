/*
 * Immutable product entry of an int id, a name and an amount, with the amount kept as a String.
 */
package com.sybetia.zhongrentong.model;

/**
 * 商品（接口 16 的 ProductsList）
 */
public class Product {

	private int id;
	private String name;
	private String amount;

	public Product(int id, String name, String amount) {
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
