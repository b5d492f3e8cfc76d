package com.miritix.k12ter.util.iosMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的左滑菜单：按添加顺序排列的菜单项（从左到右）。
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
