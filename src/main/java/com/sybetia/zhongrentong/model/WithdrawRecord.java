/*
 * Holds one withdrawal application: amount, bank account name and accounting date as Strings, plus
 * an int id, set once in the constructor and read by WithdrawRecordAdapter.
 */
package com.sybetia.zhongrentong.model;

/**
 * 提现申请记录（接口 26 的 FetchList）
 */
public class WithdrawRecord {

	private int id;
	private String amount;
	private String bankAccountName;
	private String acctDate;

	public WithdrawRecord(int id, String amount, String bankAccountName, String acctDate) {
		super();
		this.id = id;
		this.amount = amount;
		this.bankAccountName = bankAccountName;
		this.acctDate = acctDate;
	}

	public String getAmount() {
		return amount;
	}

	public String getBankAccountName() {
		return bankAccountName;
	}

	public String getAcctDate() {
		return acctDate;
	}
}
