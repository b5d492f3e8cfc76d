/*
 * The serializable root of the weather reply; it reuses TodayWeather both for today and for each
 * forecast entry.
 */
package com.miritix.k12.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个城市的天气（天气接口应答的 retData）：城市名、今天的天气与未来四天的预报。
 */
public class WeatherBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;// 城市名
	private TodayWeather today;// 今天
	/**
	 * No default list is created, so this is null until it is set.
	 */
	private List<TodayWeather> forecast;// 未来四天

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public TodayWeather getToday() {
		return today;
	}

	public void setToday(TodayWeather today) {
		this.today = today;
	}

	public List<TodayWeather> getForecast() {
		return forecast;
	}

	public void setForecast(List<TodayWeather> forecast) {
		this.forecast = forecast;
	}
}
