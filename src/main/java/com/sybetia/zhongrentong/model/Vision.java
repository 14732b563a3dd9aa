/*
 * Holds one vision test entry as four strings with plain getters and setters and no parsing.
 */
package com.sybetia.zhongrentong.model;

//CustomerNo    客户编号。
//CreateDate	填单时间。
//Results_R	视力右眼。
//Results_L	视力左眼。

public class Vision {
	private String customerNo;
	private String createDate;
	private String results_R;
	private String results_L;
	
	public Vision() {
		super();
	}

	/**
	 * Takes the left-eye result before the right-eye one, the reverse of field order, and assigns
	 * each to its own field; callers must pass them in that order, since both are Strings and a
	 * swap would compile.
	 */
	public Vision(String customerNo, String createDate, String results_L,
			String results_R) {
		super();
		this.customerNo = customerNo;
		this.createDate = createDate;
		this.results_R = results_R;
		this.results_L = results_L;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getResults_R() {
		return results_R;
	}

	public void setResults_R(String results_R) {
		this.results_R = results_R;
	}

	public String getResults_L() {
		return results_L;
	}

	public void setResults_L(String results_L) {
		this.results_L = results_L;
	}
	

}
