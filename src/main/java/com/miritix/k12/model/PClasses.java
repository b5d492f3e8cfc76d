/*
 * A plain bean for one class the teacher teaches, with no logic beyond its accessors.
 */
package com.miritix.k12.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师所教的一个班级：班级编号、名称、年级、班级号、所授科目编码、是否班主任（"1" 是）
 * 以及班里的学生。
 */
public class PClasses {

	private String sclassId;// 班级编号
	private String className;// 班级名称
	private String grade;// 年级
	private String gradeClass;// 班级号
	private String subject;// 所授科目编码
	/**
	 * Stored as a string flag rather than a boolean, so test it with "1".equals(isMain), which
	 * also treats null as not head teacher.
	 */
	private String isMain;// "1" 班主任
	/**
	 * Starts as an empty list, but setStudents stores whatever it is given, including null, so
	 * callers may still see null after a setter call.
	 */
	private List<PStudent> students = new ArrayList<PStudent>();// 学生（服务器未给时为空表）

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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeClass() {
		return gradeClass;
	}

	public void setGradeClass(String gradeClass) {
		this.gradeClass = gradeClass;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public List<PStudent> getStudents() {
		return students;
	}

	public void setStudents(List<PStudent> students) {
		this.students = students;
	}
}
