/*
 * Plain data holder for one appointment record: an int id plus six strings, filled either through
 * the full constructor or through setters after the empty constructor. Nothing is parsed or
 * validated, so dates and the time range stay as the text they arrive in, and unset fields read as
 * 0 or null.
 */
package com.sybetia.zhongrentong.model;

public class AppointmentRecord {
	
	//smo_ID：签约记录值。
	//SM_Date:签约日期。
	//SJ_FW：时间分段。
	//UserName：合作客户名。
	//StatusName：预约状态。
	//FWDate：签约日期。
	//ProductName：服务项目。
	
	private int smoId;
	private String smDate;
	private String sj_fw;
	private String userName;
	private String statusName;
	private String fwDate;
	private String productName;
	
	public AppointmentRecord() {
		super();
	}

	/**
	 * Argument order follows field order; since the six trailing parameters are all Strings,
	 * swapping two of them compiles without any error.
	 */
	public AppointmentRecord(int smoId, String smDate, String sj_fw,
			String userName, String statusName, String fwDate,
			String productName) {
		super();
		this.smoId = smoId;
		this.smDate = smDate;
		this.sj_fw = sj_fw;
		this.userName = userName;
		this.statusName = statusName;
		this.fwDate = fwDate;
		this.productName = productName;
	}

	public int getSmoId() {
		return smoId;
	}

	public void setSmoId(int smoId) {
		this.smoId = smoId;
	}

	public String getSmDate() {
		return smDate;
	}

	public void setSmDate(String smDate) {
		this.smDate = smDate;
	}

	public String getSj_fw() {
		return sj_fw;
	}

	public void setSj_fw(String sj_fw) {
		this.sj_fw = sj_fw;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getFwDate() {
		return fwDate;
	}

	public void setFwDate(String fwDate) {
		this.fwDate = fwDate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
