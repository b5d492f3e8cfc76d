/*
 * Maps a Chinese weather description to one of three icon names by substring tests, with
 * precipitation checked first.
 */
package com.miritix.k12ter.manager;

import android.content.Context;

/**
 * 天气类型（如“晴”“多云”“小雨”）对应的图标名：sun、cloud、rain 三个 drawable。
 */
public class WeatherManager {

	private static WeatherManager instance;

	private WeatherManager() {
	}

	public static synchronized WeatherManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherManager();
		}
		return instance;
	}

	/** 雨、雪、冰雹等降水 -> rain；晴 -> sun；其余（多云、阴、雾、霾、未知） -> cloud */
	public String getWeatherIcon(Context context, String type) {
		if (type == null) {
			return "cloud";
		}
		if (type.contains("雨") || type.contains("雪") || type.contains("雹")) {
			return "rain";
		}
		// This runs after the precipitation test, so "晴转小雨" gives rain, while "晴转多云" gives cloud
		// because of the 多云 exclusion.
		if (type.contains("晴") && !type.contains("多云")) {
			return "sun";
		}
		return "cloud";
	}
}
