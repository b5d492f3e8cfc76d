/*
 * Looks up a drawable resource id by its name in the app's own package.
 */
package com.miritix.k12ter.util;

import android.content.Context;

/**
 * 图片资源工具类
 */
public class ImageUtils {
	
	/**
	 * 根据资源名称获取drawable的id，context为空时返回0
	 */
	public static int getIdByImageName(Context mContext, String name){
		return mContext == null ? 0 : mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
	}

}
