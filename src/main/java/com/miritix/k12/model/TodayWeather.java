/*
 * A serializable bean used both for today's weather and for each forecast day; it has no logic.
 */
package com.miritix.k12.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一天的天气：星期、天气类型（如 晴、多云）、当前/最低/最高温度，今天的还带生活指数。
 */
public class TodayWeather implements Serializable {

	private static final long serialVersionUID = 1L;

	private String week;// 星期，如 星期四
	private String type;// 天气类型
	/**
	 * Only today's entry has this value, so expect null on forecast days.
	 */
	private String curTemp;// 当前温度（只有今天有）
	private String lowtemp;// 最低温度
	private String hightemp;// 最高温度
	/**
	 * May be null on forecast days, and no empty-list default is set, so check for null before
	 * iterating.
	 */
	private List<WeatherZhishu> index;// 生活指数（只有今天有）

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCurTemp() {
		return curTemp;
	}

	public void setCurTemp(String curTemp) {
		this.curTemp = curTemp;
	}

	public String getLowtemp() {
		return lowtemp;
	}

	public void setLowtemp(String lowtemp) {
		this.lowtemp = lowtemp;
	}

	public String getHightemp() {
		return hightemp;
	}

	public void setHightemp(String hightemp) {
		this.hightemp = hightemp;
	}

	public List<WeatherZhishu> getIndex() {
		return index;
	}

	public void setIndex(List<WeatherZhishu> index) {
		this.index = index;
	}
}
