/*
 * Static getters for package, telephony, Wi-Fi, display, meta-data and connectivity facts. Lookups
 * that can fail return a fallback instead of throwing: 0 or an empty string for package and device
 * data, and -1 when there is no usable network. getVersionCode and getVersionName share
 * getPackageInfo.
 */
package com.miritix.k12ter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 应用与设备信息：版本、设备号、网络类型、meta-data 等（请求头 BaseHeader 用）
 */
public class AppUtil {

	/** 版本号（manifest versionCode） */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 is returned only when the package lookup fails.
		return info == null ? 0 : info.versionCode;
	}

	/** 版本名（manifest versionName） */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 are enough here, since only the basic fields such as the version are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 设备号，取不到时为空串 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		// Any exception, including a SecurityException when the phone-state permission is missing,
		// becomes an empty string.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 国际移动用户识别码，取不到时为空串 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 网卡硬件地址，取不到时为空串 */
	public static String getMac(Context context) {
		try {
			// Uses the application context for the Wi-Fi service, so the manager is not tied to an
			// activity.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 分辨率：宽x高 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Follows the current orientation: a 1080 by 1920 screen held upright gives "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** application 节点下的 meta-data 值 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Empty is returned both when the manifest has no meta-data and when this key is
			// absent.
			if (ai.metaData == null || ai.metaData.get(key) == null) {
				return "";
			}
			// String.valueOf also turns numeric or boolean meta-data into text, so an integer 5
			// gives "5".
			return String.valueOf(ai.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前网络类型：0 = 移动数据（ConnectivityManager.TYPE_MOBILE），1 = WIFI，-1 = 无网络 */
	@SuppressWarnings("deprecation")
	public static int getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not available reports -1, like no network. Other types,
		// such as Ethernet, return their own ConnectivityManager value.
		if (info != null && info.isAvailable()) {
			return info.getType();
		}
		return -1;
	}
}
