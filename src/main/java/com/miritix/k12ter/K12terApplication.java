/*
 * Starts the shared MapLocation singleton when the process starts, before any activity exists.
 */
package com.miritix.k12ter;

import android.app.Application;

import com.miritix.k12ter.util.map.MapLocation;

/**
 * 应用入口：启动定位
 */
public class K12terApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MapLocation.getInstance().init(this);
	}
}
