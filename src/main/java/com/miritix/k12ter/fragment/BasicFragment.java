package com.miritix.k12ter.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

/**
 * Fragment 基类：沉浸式状态栏时给标题栏留出状态栏的高度
 */
public class BasicFragment extends Fragment {

	/**
	 * 窗口为透明状态栏时，把状态栏高度加到标题栏的上边距；否则不变
	 */
	public void SetBarTintHeight(View titleBar, Activity activity) {
		if (titleBar == null || activity == null) {
			return;
		}
		int flags = activity.getWindow().getAttributes().flags;
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
				titleBar.getPaddingRight(), titleBar.getPaddingBottom());
	}
}
