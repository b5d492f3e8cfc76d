package com.miritix.k12ter.util.iosMenu;

/**
 * 左滑菜单的创建者：SwipeMenuListView 为每一行调用一次 create，往菜单里添加菜单项。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
