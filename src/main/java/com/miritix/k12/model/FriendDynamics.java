/*
 * Models one class-circle post with its likers and comments, and is serializable so it can be
 * passed between screens. picUrl is split through NoticeBody.paths and each piece is resolved by
 * MultiImageView.imageUri; ImgType chooses text-only or image layout from that list. The like
 * helpers edit the likes list in place. The likes and comments getters replace a null list with an
 * empty one on first access, so callers can add to them even after a setter has stored null.
 */
package com.miritix.k12.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.miritix.k12ter.custom.MultiImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 班级圈的一条动态：发布人、班级、内容、图片、发布时间、当前教师是否已赞（"0"/"1"）、点赞人和评论。
 * picUrl 是以 '#' 分隔的图片路径（服务器的相对路径，或本机尚未上传的文件路径）；teacherInfo 是发布人的
 * {"head": 头像相对路径, "name": 名字}。isLocal 为 true 表示本机刚发、尚未上传完的动态。
 */
public class FriendDynamics implements Serializable {

	private static final long serialVersionUID = 1L;

	private String circleId;// 动态编号
	private String sclassId;// 班级编号
	private String className;// 班级名称（本机发布时暂存学校编号）
	private String userId;// 发布人编号
	private String userName;// 发布人名字
	private String content;// 内容
	private String picUrl;// 图片路径，'#' 分隔
	private String createDate;// 发布时间
	private String isLike;// 当前教师是否已赞："0" 未赞，"1" 已赞
	private boolean isLocal;// 本机尚未上传
	private Map<String, String> teacherInfo;// 发布人 head / name
	/**
	 * Starts empty, but setLikes may store null, so add through getLikes rather than this field.
	 */
	private List<LikeUser> likes = new ArrayList<LikeUser>();// 点赞人
	private List<FriendDynaComments> comments = new ArrayList<FriendDynaComments>();// 评论

	/**
	 * 加一个点赞人
	 */
	public void AddLike(LikeUser likeUser) {
		// Goes through getLikes so a null list is replaced first; there is no duplicate check, so
		// adding the same user twice lists them twice.
		getLikes().add(likeUser);
	}

	/**
	 * 去掉 userId 的点赞
	 */
	public void removeLike(String userId) {
		// Iterator.remove is used because removing from the list inside a for-each loop throws
		// ConcurrentModificationException; every entry with a matching id is removed, not just the
		// first.
		Iterator<LikeUser> it = getLikes().iterator();
		while (it.hasNext()) {
			LikeUser like = it.next();
			if (like.getUserId() != null && like.getUserId().equals(userId))
				it.remove();
		}
	}

	/**
	 * 没有人点赞
	 */
	public boolean LikesNull() {
		// Reads the field directly instead of calling getLikes, so a null list counts as no likes
		// without being replaced.
		return likes == null || likes.isEmpty();
	}

	/**
	 * 点赞人名字，按点赞顺序以 "，" 连接，例如 "王芳，李军"
	 */
	public String GetLikeUser() {
		StringBuilder names = new StringBuilder();
		for (LikeUser like : getLikes()) {
			// The separator goes before every name except the first, so one liker yields just that
			// name and no likers yields an empty string.
			if (names.length() > 0)
				names.append("，");
			names.append(like.getLikeName());
		}
		return names.toString();
	}

	/**
	 * 没有评论
	 */
	public boolean CommIsNull() {
		return comments == null || comments.isEmpty();
	}

	/**
	 * 0 纯文字，1 带图片
	 */
	public int ImgType() {
		// Builds the whole image list only to test whether it is empty; a picUrl of only '#' or
		// blanks counts as text-only.
		return getImgArray().isEmpty() ? 0 : 1;
	}

	/**
	 * picUrl 按 '#' 拆开的非空图片地址，按原顺序：服务器的相对路径接上服务器根地址，本机路径
	 * （以 '/' 开头）和完整地址原样给出
	 */
	@JSONField(serialize = false)
	public List<String> getImgArray() {
		List<String> imgs = new ArrayList<String>();
		for (String img : NoticeBody.paths(picUrl)) {
			imgs.add(MultiImageView.imageUri(img));
		}
		return imgs;
	}

	/**
	 * 发布人头像的相对路径（teacherInfo 的 head），没有为 null
	 */
	@JSONField(serialize = false)
	public String getCircleUserHead() {
		// Returns null when teacherInfo is absent or has no "head" key.
		return teacherInfo == null ? null : teacherInfo.get("head");
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getSclassId() {
		return sclassId;
	}

	public void setSclassId(String sclassId) {
		this.sclassId = sclassId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public Map<String, String> getTeacherInfo() {
		return teacherInfo;
	}

	public void setTeacherInfo(Map<String, String> teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	public List<LikeUser> getLikes() {
		if (likes == null)
			likes = new ArrayList<LikeUser>();
		return likes;
	}

	public void setLikes(List<LikeUser> likes) {
		this.likes = likes;
	}

	public List<FriendDynaComments> getComments() {
		if (comments == null)
			comments = new ArrayList<FriendDynaComments>();
		return comments;
	}

	public void setComments(List<FriendDynaComments> comments) {
		this.comments = comments;
	}
}
