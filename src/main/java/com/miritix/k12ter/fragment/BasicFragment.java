/*
 * Gives fragments two helpers: one pads a title bar below a translucent status bar, the other
 * routes activity results of nested fragments. A child starting an activity records itself in its
 * BasicFragment parent and starts from the parent; the parent's onActivityResult then hands the
 * result to that child once.
 */
package com.miritix.k12ter.fragment;

import android.app.Activity;
import android.content.Intent;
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
		// Without the translucent flag the content already starts below the status bar, so no
		// padding is added.
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A missing system dimension gives 0, leaving the padding unchanged.
		int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
				titleBar.getPaddingRight(), titleBar.getPaddingBottom());
	}

	/** 等着结果的子 Fragment：support-v4 19.1.0 只把结果交给 Activity 直接持有的 Fragment */
	private Fragment resultChild;

	/** 子 Fragment（如通讯录页里的 ConstactFragment）经父 Fragment 发起，结果由父 Fragment 转交回来 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Fragment parent = getParentFragment();
		if (parent instanceof BasicFragment) {
			((BasicFragment) parent).resultChild = this;
			parent.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultChild != null) {
			Fragment child = resultChild;
			// Cleared before delivery so a later result does not go to the same child again.
			resultChild = null;
			child.onActivityResult(requestCode, resultCode, data);
		}
	}
}
