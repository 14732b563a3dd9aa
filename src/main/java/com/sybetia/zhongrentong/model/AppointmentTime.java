/*
 * Data holder for one bookable time slot: server values (an int id and five strings) plus two
 * local booleans, canSelect and checked, that hold selection state. Nothing here derives canSelect
 * from the booked flag or keeps checked exclusive across slots, so callers set both themselves.
 */
package com.sybetia.zhongrentong.model;

//  SM_ID：预约时间ID。
//	SM_Date：预约时间。
//	SJ_FW：预约时间段
//	SM_WZ_YD：该时段是否已被预约。
//	SM_WZ：签约状态。
//	SM_Text: 时间值间隔内容。

public class AppointmentTime {
	
	private int sm_id;
	private String sm_date;
	private String sj_fw;
	private String sm_wz_yd;
	private String sm_wz;
	private String sm_text;
	
	/**
	 * Both flags start false under the empty constructor and change only through their setters or
	 * the eight-argument constructor.
	 */
	private boolean canSelect;
	private boolean checked;
	
	public AppointmentTime() {
		super();
	}

	/**
	 * The five String parameters share one type, so their order (date, range, booked flag, status,
	 * text) must match the field order exactly.
	 */
	public AppointmentTime(int sm_id, String sm_date, String sj_fw,
			String sm_wz_yd, String sm_wz, String sm_text, boolean canSelect,
			boolean checked) {
		super();
		this.sm_id = sm_id;
		this.sm_date = sm_date;
		this.sj_fw = sj_fw;
		this.sm_wz_yd = sm_wz_yd;
		this.sm_wz = sm_wz;
		this.sm_text = sm_text;
		this.canSelect = canSelect;
		this.checked = checked;
	}

	public int getSm_id() {
		return sm_id;
	}

	public void setSm_id(int sm_id) {
		this.sm_id = sm_id;
	}

	public String getSm_date() {
		return sm_date;
	}

	public void setSm_date(String sm_date) {
		this.sm_date = sm_date;
	}

	public String getSj_fw() {
		return sj_fw;
	}

	public void setSj_fw(String sj_fw) {
		this.sj_fw = sj_fw;
	}

	public String getSm_wz_yd() {
		return sm_wz_yd;
	}

	public void setSm_wz_yd(String sm_wz_yd) {
		this.sm_wz_yd = sm_wz_yd;
	}

	public String getSm_wz() {
		return sm_wz;
	}

	public void setSm_wz(String sm_wz) {
		this.sm_wz = sm_wz;
	}
	
	public String getSm_text() {
		return sm_text;
	}

	public void setSm_text(String sm_text) {
		this.sm_text = sm_text;
	}

	public boolean isCanSelect() {
		return canSelect;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
