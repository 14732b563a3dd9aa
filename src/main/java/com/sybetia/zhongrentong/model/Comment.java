/*
 * Immutable pair of a commenter's name and the comment text, both set in the constructor and read
 * back unchanged.
 */
package com.sybetia.zhongrentong.model;

/**
 * 分享的评论（接口 60 的 CommentsList）
 */
public class Comment {

	private String createdName;
	private String description;

	public Comment(String createdName, String description) {
		super();
		this.createdName = createdName;
		this.description = description;
	}

	public String getCreatedName() {
		return createdName;
	}

	public String getDescription() {
		return description;
	}
}
