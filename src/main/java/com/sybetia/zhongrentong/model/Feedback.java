/*
 * Holds one feedback entry whose id, title, type name and add time are fixed at construction. Only
 * checked can change, through setChecked, and unlike CommontMessage it carries no read flag.
 */
package com.sybetia.zhongrentong.model;

/**
 * 意见反馈（接口 44 的 MegList）
 */
public class Feedback {

	private int id;
	private String title;
	private String typeName;
	private String addTime;
	private boolean checked;

	public Feedback(int id, String title, String typeName, String addTime, boolean checked) {
		super();
		this.id = id;
		this.title = title;
		this.typeName = typeName;
		this.addTime = addTime;
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getAddTime() {
		return addTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
