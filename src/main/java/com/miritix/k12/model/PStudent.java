/*
 * A serializable student entry that also carries the parent's contact details; is_eques is used
 * for name search.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 班级里的一名学生及其家长：家长的会员号（聊天账号，无则未注册）、头像路径（相对服务器根地址）
 * 与联系电话。
 */
public class PStudent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentName;// 学生姓名
	private String memberId;// 家长会员号
	private String memberHead;// 家长头像
	private String contactsTel;// 联系电话

	/**
	 * 搜索：学生姓名包含 text 即匹配
	 */
	public boolean is_eques(String text) {
		// Matches by substring on the student name only, not on the parent fields; a null name or
		// null text never matches, and an empty text matches every named student.
		return studentName != null && text != null && studentName.contains(text);
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberHead() {
		return memberHead;
	}

	public void setMemberHead(String memberHead) {
		this.memberHead = memberHead;
	}

	public String getContactsTel() {
		return contactsTel;
	}

	public void setContactsTel(String contactsTel) {
		this.contactsTel = contactsTel;
	}
}
