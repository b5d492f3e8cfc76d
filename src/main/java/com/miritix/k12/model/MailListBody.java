/*
 * A serializable contact-list entry for one teacher; is_eques provides the search match.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 学校通讯录里的一名教师：教师编号（聊天账号）、姓名、手机号与短号。
 */
public class MailListBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 教师编号
	private String name;// 姓名
	private String mobile;// 手机号
	private String cornet;// 短号

	/**
	 * 搜索：姓名包含 text 即匹配（完整姓名也就找到这位教师）
	 */
	public boolean is_eques(String text) {
		// A case-sensitive substring match through String.contains; an empty text matches every
		// named teacher, and a null name or null text matches none.
		return name != null && text != null && name.contains(text);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCornet() {
		return cornet;
	}

	public void setCornet(String cornet) {
		this.cornet = cornet;
	}
}
