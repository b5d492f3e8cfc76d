/*
 * A serializable bean for one life index with no logic; its index field is the level text and is
 * unrelated to TodayWeather.index, which is the list of these objects.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 一项生活指数：名称（如 穿衣指数）、等级（如 寒冷）与说明。
 */
public class WeatherZhishu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 指数名称
	private String index;// 等级
	private String details;// 说明

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
