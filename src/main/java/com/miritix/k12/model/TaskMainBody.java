/*
 * A homework bean whose image logic mirrors NoticeBody: getImg delegates to NoticeBody.paths, so
 * both split picUrl the same way, and isImg is derived from it. The derived getters are excluded
 * from fastjson serialization so they are not written as extra fields.
 */
package com.miritix.k12.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一条作业：科目编码、标题、内容、开始/截止/创建日期（yyyy-MM-dd 开头）与图片。
 * picUrl 是以 '#' 分隔（可带结尾 '#'）的图片路径，相对服务器根地址，例如 "upload/a.png#upload/b.png#"。
 */
public class TaskMainBody {

	private String course;// 科目编码
	private String beginDate;// 开始日期
	private String finishDate;// 截止日期
	private String title;// 标题
	private String content;// 内容
	private String createData;// 创建日期
	private String picUrl;// 图片路径，'#' 分隔

	/**
	 * 是否带图片：picUrl 里至少有一个非空路径
	 */
	@JSONField(serialize = false)
	public boolean isImg() {
		// Recomputes the split on each call, so changes to picUrl take effect at once; a picUrl of
		// only separators or blanks gives false.
		return getImg().length > 0;
	}

	/**
	 * picUrl 按 '#' 拆开的非空路径，按原顺序；无图片为空数组
	 */
	@JSONField(serialize = false)
	public String[] getImg() {
		return NoticeBody.paths(picUrl);
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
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
