/*
 * Central constants, read once when the class loads. Each address takes a system property first
 * and falls back to the built-in default, so any property must be set before the class is first
 * used.
 */
package com.miritix.k12ter;

import android.os.Environment;

import java.io.File;

/**
 * 全局配置：服务器地址、XMPP、天气接口等。地址可由 Java 系统属性覆盖（测试与启动时指向本机）。
 */
public class Globals {

	/** 接口服务器根地址（以 / 结尾），上传文件、头像、横幅图片与升级包都相对于它 */
	public static final String SERVER_URL = System.getProperty("k12.server", "http://203.0.113.10/");

	/** 接口调用地址 */
	public static final String IF_URL = SERVER_URL + "K12IF/interfaceCall.if";

	/** XMPP 服务器 */
	public static final String XMPP_HOST = System.getProperty("k12.xmpp.host", "203.0.113.10");
	/**
	 * Integer.getInteger returns the default 5222 when the property is missing or is not a valid
	 * number.
	 */
	public static final int XMPP_PORT = Integer.getInteger("k12.xmpp.port", 5222);
	public static final String XMPP_DOMAIN = System.getProperty("k12.xmpp.domain", "im.example");

	/** 天气接口 */
	public static final String WEATHER_URL = System.getProperty("k12.weather",
			"http://api.map.baidu.com/telematics/v3/weather");

	/** 头像保存目录 */
	public static final String HEAD_SAVE_DIR = Environment.getExternalStorageDirectory() + File.separator
			+ "k12ter" + File.separator + "head" + File.separator;

	/** 版本更新请求参数 */
	public static final String SOFT_UPDATE_KEY = "appId";
	public static final String SOFT_UPDATE_VALUE = "APP_02";
}
