/*
 * Holds one bonus ledger row whose date, type, remark, and in and out amounts are readable through
 * getters; all eight values come in through the constructor, and none can change afterwards.
 */
package com.sybetia.zhongrentong.model;

/**
 * 奖金明细（接口 27 的 AccountList）
 */
public class BonusDetails {

	private String id;
	private String acctDate;
	private String typeName;
	private String remark;
	private String relAccount;
	/**
	 * The in and out amounts are Strings, so any sum or comparison must parse them first.
	 */
	private String amountIn;
	private String amountOut;
	private String name;

	public BonusDetails(String id, String acctDate, String typeName, String remark, String relAccount, String amountIn, String amountOut, String name) {
		super();
		this.id = id;
		this.acctDate = acctDate;
		this.typeName = typeName;
		this.remark = remark;
		this.relAccount = relAccount;
		this.amountIn = amountIn;
		this.amountOut = amountOut;
		this.name = name;
	}

	public String getAcctDate() {
		return acctDate;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getRemark() {
		return remark;
	}

	public String getAmountIn() {
		return amountIn;
	}

	public String getAmountOut() {
		return amountOut;
	}
}
