package com.miritix.k12ter.util.iosMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单的一项：背景、宽度（像素）和图标。
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/** 图标资源 id */
	public void setIcon(int resId) {
		this.icon = resId;
	}

	public int getIcon() {
		return icon;
	}
}
