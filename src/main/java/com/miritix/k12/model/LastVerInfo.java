/*
 * Carries the server's latest-version record. Beyond plain properties, isMember checks whether a
 * device id appears in the comma-separated members list used for inside updates.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 服务器上的最新版本信息（版本更新接口 IF00000002 的 data）：版本号、版本名、升级包地址、更新说明、
 * 是否内部更新及内部更新的设备号列表
 */
public class LastVerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;// 版本号，与 manifest 的 versionCode 比较
	private String version;// 版本名
	private String updateUrl;// 升级包地址（相对服务器根地址）
	private String updateLog;// 更新说明
	private boolean inside;// 是否内部更新
	private String members;// 内部更新的设备号，逗号分隔

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public boolean isInside() {
		return inside;
	}

	public void setInside(boolean inside) {
		this.inside = inside;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	/** 该设备号是否在内部更新名单中 */
	public boolean isMember(String imei) {
		// A missing members list, or a null or empty id, never counts as a member, so an empty id
		// cannot match an empty entry between two commas.
		if (members == null || imei == null || imei.length() == 0) {
			return false;
		}
		for (String m : members.split(",")) {
			// Each entry is trimmed before the exact, case-sensitive comparison, so members "a1,
			// b2" matches imei "b2"; the imei itself is not trimmed.
			if (m.trim().equals(imei)) {
				return true;
			}
		}
		return false;
	}
}
