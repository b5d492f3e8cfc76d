package com.miritix.k12ter.util.baiduWeather;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.interfaces.ResultInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 百度天气查询：GET Globals.WEATHER_URL?location=城市&output=json&ak=...，在调用者的线程里同步请求。
 * 应答 {"error":0,"status":"success","retData":{city, today, forecast}} 交给 onResponse（retData 即 WeatherBody）；
 * 未知城市的应答（error 不为 0，如 {"error":-3,"status":"No result available"}）或网络失败交给 onErrorResponse。
 */
public class BaiduWeather {

	private static final String AK = "k12ter";

	public static void getCityWeather(ResultInterface<JSONObject> callback, String city) {
		JSONObject reply;
		try {
			String url = Globals.WEATHER_URL + "?location=" + URLEncoder.encode(city == null ? "" : city, "UTF-8")
					+ "&output=json&ak=" + AK;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			reply = JSON.parseObject(out.toString("UTF-8"));
			if (reply == null)
				throw new IllegalStateException("empty reply");
		} catch (Exception e) {
			reply = new JSONObject();
			reply.put("error", -1);
			reply.put("status", e.toString());
		}
		if (reply.getIntValue("error") == 0 && reply.getJSONObject("retData") != null) {
			callback.onResponse(reply);
		} else {
			callback.onErrorResponse(reply);
		}
	}
}
