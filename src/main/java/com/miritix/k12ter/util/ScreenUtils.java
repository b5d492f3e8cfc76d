/*
 * Reads the screen width and converts dp to pixels from the current display metrics.
 */
package com.miritix.k12ter.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtils {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp 转 px（四舍五入） */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
