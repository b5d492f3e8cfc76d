package com.miritix.k12ter.util;

import java.util.regex.Pattern;

/**
 * 字符串处理：全角转半角、替换中文标点，使 TextView 排版整齐
 */
public class StringUtil {

	private static final Pattern SPECIAL = Pattern.compile("[『』]");
	private static StringUtil instance;

	private StringUtil() {
	}

	public static synchronized StringUtil getInstance() {
		if (instance == null) {
			instance = new StringUtil();
		}
		return instance;
	}

	/** 全角字符转半角（全角空格转普通空格）；null 返回空串 */
	public String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** 中文括号与叹号换成英文的，去掉『』，去掉首尾空白 */
	public String StringFilter(String str) {
		if (str == null) {
			return "";
		}
		str = str.replace("【", "[").replace("】", "]").replace("！", "!");
		return SPECIAL.matcher(str).replaceAll("").trim();
	}
}
