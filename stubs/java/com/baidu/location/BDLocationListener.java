/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which plays the phone's location
 * device here.
 */
package com.baidu.location;

/**
 * 定位结果回调（主线程）。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
