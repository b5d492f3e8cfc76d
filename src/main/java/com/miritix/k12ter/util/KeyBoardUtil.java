/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager.
 */
package com.miritix.k12ter.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class KeyBoardUtil {

	/** 让 view 获得焦点并弹出软键盘 */
	public static void showSoftInput(Context context, View view) {
		// The view must hold focus for showSoftInput to target it. SHOW_IMPLICIT lets the system
		// decline.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 收起 view 所在窗口的软键盘 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token, so the view must be attached, and any view in that window works.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
