/*
 * Holds one announcement row: id, title, type name, publish time and a read flag, all set once by
 * the constructor and exposed only through getters, so an instance never changes after creation.
 */
package com.sybetia.zhongrentong.model;

/**
 * 公告（接口 38 的 NewsList）
 */
public class AnnouncementMessage {

	private int id;
	private String title;
	private String typeName;
	private String pubTime;
	private boolean read;

	public AnnouncementMessage(int id, String title, String typeName, String pubTime, boolean read) {
		super();
		this.id = id;
		this.title = title;
		this.typeName = typeName;
		this.pubTime = pubTime;
		this.read = read;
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

	public String getPubTime() {
		return pubTime;
	}

	public boolean isRead() {
		return read;
	}
}
