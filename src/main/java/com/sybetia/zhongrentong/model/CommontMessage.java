/*
 * Holds one message row. Id, title, type name, add time and read flag are fixed at construction.
 * The checked flag is the only value a setter can change.
 */
package com.sybetia.zhongrentong.model;

/**
 * 消息（接口 41 的 MegList）
 */
public class CommontMessage {

	private int id;
	private String title;
	private String typeName;
	private String addTime;
	private boolean read;
	/**
	 * checked starts from the constructor argument and can be toggled later through setChecked.
	 */
	private boolean checked;

	public CommontMessage(int id, String title, String typeName, String addTime, boolean read, boolean checked) {
		super();
		this.id = id;
		this.title = title;
		this.typeName = typeName;
		this.addTime = addTime;
		this.read = read;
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

	public boolean isRead() {
		return read;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
