/*
 * Holds one comment on a class-circle post as a serializable bean. The reply fields describe the
 * author, and the by fields describe the comment being answered; the by fields stay empty for a
 * top-level comment. Only byReplyIsExist adds logic, telling these two cases apart.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 班级圈动态的一条评论：评论人（replyXxx）及其内容；回复别人的评论时 byXxx 是被回复的那条评论及其评论人。
 * 角色 "01" 为教师。
 */
public class FriendDynaComments implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentId;// 评论编号
	private String content;// 评论内容
	private String replayRole;// 评论人角色
	private String replyName;// 评论人名字
	private String replyUserId;// 评论人编号
	/**
	 * Filled only when this comment answers another one; byReplyIsExist tests byReplyName, not
	 * this id, to tell the cases apart.
	 */
	private String byCommentId;// 被回复的评论编号
	private String byReplayRole;// 被回复人角色
	private String byReplyName;// 被回复人名字
	private String byReplyUserId;// 被回复人编号

	/**
	 * 是否是回复别人的评论：有被回复人名字即是
	 */
	public boolean byReplyIsExist() {
		// A null or empty name both mean a top-level comment, so a comment with a by id but no by
		// name still counts as top-level.
		return byReplyName != null && byReplyName.length() > 0;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplayRole() {
		return replayRole;
	}

	public void setReplayRole(String replayRole) {
		this.replayRole = replayRole;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getByCommentId() {
		return byCommentId;
	}

	public void setByCommentId(String byCommentId) {
		this.byCommentId = byCommentId;
	}

	public String getByReplayRole() {
		return byReplayRole;
	}

	public void setByReplayRole(String byReplayRole) {
		this.byReplayRole = byReplayRole;
	}

	public String getByReplyName() {
		return byReplyName;
	}

	public void setByReplyName(String byReplyName) {
		this.byReplyName = byReplyName;
	}

	public String getByReplyUserId() {
		return byReplyUserId;
	}

	public void setByReplyUserId(String byReplyUserId) {
		this.byReplyUserId = byReplyUserId;
	}
}
