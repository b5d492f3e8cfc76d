/*
 * Keeps every Activity that BasicActivity registers in one stack so exit can finish them all. It
 * also exposes the live XMPP connection through a static field, which ChatActivity reads before
 * sending.
 */
package com.miritix.k12ter;

import android.app.Activity;

import org.jivesoftware.smack.XMPPConnection;

import java.util.Stack;

/**
 * Activity 栈管理（单例），退出应用时逐个关闭；同时持有当前的 XMPP 连接
 */
public class AppManager {

	/** 当前 XMPP 连接（MsfService 登录后设置） */
	public static XMPPConnection xmppConnection;

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 关闭所有 Activity */
	public void exit() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop so finished activities are no longer held.
		activityStack.clear();
	}
}
