/*
 * A serializable pair of user id and display name for one liker; FriendDynamics.removeLike matches
 * on userId, and GetLikeUser joins the likeName values.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 给一条班级圈动态点赞的人：用户编号与显示名。
 */
public class LikeUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;// 点赞人编号
	private String likeName;// 点赞人名字

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLikeName() {
		return likeName;
	}

	public void setLikeName(String likeName) {
		this.likeName = likeName;
	}
}
