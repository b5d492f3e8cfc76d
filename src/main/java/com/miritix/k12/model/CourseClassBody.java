/*
 * A value object for one selectable class; equality and hashing both ignore grade and use only the
 * class number and class name. Hash-based collections and list lookups therefore treat two objects
 * that differ only in grade as the same class.
 */
package com.miritix.k12.model;

/**
 * 发布作业时可选的一个班级：年级、班级编号与班级名称。两个对象的班级编号与班级名称都相同即相等，
 * 所以选择列表的 contains / remove 认同一班级。
 */
public class CourseClassBody {

	private String grade;// 年级
	private String gradeClass;// 班级编号
	private String gradeCName;// 班级名称

	public CourseClassBody() {
	}

	public CourseClassBody(String grade, String gradeClass, String gradeCName) {
		this.grade = grade;
		this.gradeClass = gradeClass;
		this.gradeCName = gradeCName;
	}

	/**
	 * 班级名称是否为 className
	 */
	public boolean isExistence(String className) {
		// A null gradeCName never matches, even when className is also null.
		return gradeCName != null && gradeCName.equals(className);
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

	public String getGradeCName() {
		return gradeCName;
	}

	public void setGradeCName(String gradeCName) {
		this.gradeCName = gradeCName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CourseClassBody))
			return false;
		CourseClassBody other = (CourseClassBody) o;
		// grade is not compared, so ("3","0301","A") equals ("4","0301","A").
		return same(gradeClass, other.gradeClass) && same(gradeCName, other.gradeCName);
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, counting null as 0, so equal objects
		// always get the same hash.
		return (gradeClass == null ? 0 : gradeClass.hashCode()) * 31
				+ (gradeCName == null ? 0 : gradeCName.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
