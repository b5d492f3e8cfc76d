/*
 * A contact-list row that pairs a teacher's name with the index letter it is grouped under; it has
 * no logic.
 */
package com.miritix.k12.model;

/**
 * 通讯录列表的一行：教师姓名及其拼音首字母（非字母为 "#"）。
 */
public class SortModel {

	private String name;// 姓名
	private String sortLetters;// 拼音首字母

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
