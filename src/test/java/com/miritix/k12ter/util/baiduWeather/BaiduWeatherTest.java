package com.miritix.k12ter.util.baiduWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.WeatherBody;
import com.miritix.k12ter.interfaces.ResultInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaiduWeather against the weather API stand-in (stubs/server, data stubs/weather.json). */
@RunWith(RobolectricTestRunner.class)
public class BaiduWeatherTest {

	private JSONObject ok, error;

	private void query(String city) {
		BaiduWeather.getCityWeather(new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ok = response;
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				error = errorMsg;
			}
		}, city);
	}

	@Test
	public void seededCityGivesItsWeather() {
		query("上海市");
		assertNull(error);
		WeatherBody body = JSON.parseObject(ok.getString("retData"), WeatherBody.class);
		assertEquals("上海", body.getCity());
		assertEquals("多云", body.getToday().getType());
		assertEquals("9℃", body.getToday().getCurTemp());
		assertEquals("穿衣指数", body.getToday().getIndex().get(2).getName());
		assertEquals(4, body.getForecast().size());
		assertEquals("小雨", body.getForecast().get(0).getType());
	}

	@Test
	public void unknownCityReportsNoWeather() {
		query("火星市");
		assertNull(ok);
		assertNotEquals(0, error.getIntValue("error"));
	}
}
