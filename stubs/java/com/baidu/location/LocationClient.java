/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which plays the phone's location
 * device here. start() delivers one fix on the main looper from the system property
 * k12.location = "city,district" (e.g. "北京市,海淀区"); absent or empty: no fix is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。
 */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		String setting = System.getProperty("k12.location", "");
		if (setting.trim().isEmpty())
			return;
		String[] parts = setting.split(",", 2);
		final BDLocation fix = new BDLocation(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(fix);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
