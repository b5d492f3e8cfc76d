/*
 * Tints the strip behind the system status bar by adding a plain view to the top of the activity's
 * decor view, sized to the platform status_bar_height dimension. The constructor builds and
 * attaches that view hidden, and the three setters then change its visibility, colour or drawable.
 */
package com.miritix.k12ter.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色：在窗口顶部状态栏的位置放一块与状态栏等高的视图，用颜色或图片着色
 */
public class SystemStatusManager {

	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the platform dimension is not found, the identifier is 0, so the height falls back to
		// 0 and the tint view takes no space.
		int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// It starts hidden, so nothing shows until setStatusBarTintEnabled(true) is called.
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	/** 是否显示状态栏着色 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** 用图片资源着色，0 为不用图片 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	/** 用颜色着色 */
	public void setTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}
}
