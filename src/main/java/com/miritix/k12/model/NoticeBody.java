/*
 * A notice bean whose only logic is image handling. picUrl is split by the static paths helper,
 * which TaskMainBody and FriendDynamics also call, and isImg is derived from that result. The
 * derived getters are marked serialize = false so that fastjson does not write the derived values
 * out as extra fields.
 */
package com.miritix.k12.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条通知：类型（"not_02" 学校通知，其它为班级通知）、标题、内容、创建日期（yyyy-MM-dd 开头）与图片。
 * picUrl 是以 '#' 分隔（可带结尾 '#'）的图片路径，相对服务器根地址，例如 "upload/a.png#upload/b.png#"。
 */
public class NoticeBody {

	private String noticeType;// 通知类型
	private String title;// 标题
	private String content;// 内容
	private String createData;// 创建日期
	private String picUrl;// 图片路径，'#' 分隔

	/**
	 * 是否带图片：picUrl 里至少有一个非空路径
	 */
	@JSONField(serialize = false)
	public boolean isImg() {
		return getImg().length > 0;
	}

	/**
	 * picUrl 按 '#' 拆开的非空路径，按原顺序；无图片为空数组
	 */
	@JSONField(serialize = false)
	public String[] getImg() {
		return paths(picUrl);
	}

	/** '#' 分隔的图片路径拆成非空路径（去掉首尾空白），按原顺序；作业与班级圈的 picUrl 同样拆 */
	static String[] paths(String picUrl) {
		List<String> imgs = new ArrayList<String>();
		if (picUrl != null) {
			// split drops trailing empty pieces and the trim check drops blank ones, so
			// "upload/a.png#upload/b.png#" gives two paths, and "#" or null gives an empty array.
			for (String img : picUrl.split("#")) {
				if (img.trim().length() > 0)
					imgs.add(img.trim());
			}
		}
		return imgs.toArray(new String[imgs.size()]);
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateData() {
		return createData;
	}

	public void setCreateData(String createData) {
		this.createData = createData;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
