/*
 * A subject value object whose equality and hash use only kcode, so two instances with the same
 * code but different names are equal.
 */
package com.miritix.k12.model;

/**
 * 一门科目：科目编码 kcode 与名称 vname（也用作对话框的一个选项）。科目编码相同即相等，
 * 所以 Set 里同一科目只留一个。
 */
public class SubjectBody {

	private String kcode;// 科目编码
	private String vname;// 科目名称

	public SubjectBody() {
	}

	public SubjectBody(String kcode, String vname) {
		this.kcode = kcode;
		this.vname = vname;
	}

	public String getKcode() {
		return kcode;
	}

	public void setKcode(String kcode) {
		this.kcode = kcode;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SubjectBody))
			return false;
		String other = ((SubjectBody) o).kcode;
		// A null-safe comparison, so two subjects that both have a null code are equal to each
		// other.
		return kcode == null ? other == null : kcode.equals(other);
	}

	@Override
	public int hashCode() {
		return kcode == null ? 0 : kcode.hashCode();
	}
}
