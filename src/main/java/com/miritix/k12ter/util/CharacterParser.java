/*
 * Converts text to pinyin one char at a time, using a single shared instance whose pinyin4j format
 * is set once to lowercase without tones.
 */
package com.miritix.k12ter.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：每个汉字取第一个读音，小写无声调；其他字符原样保留
 */
public class CharacterParser {

	private static CharacterParser instance;
	/**
	 * Configured in the constructor and reused for every conversion.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 一句话的拼音，例如 "王芳" -> "wangfang" */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// null input gives an empty string.
		if (chs == null) {
			return "";
		}
		for (char c : chs.toCharArray()) {
			String[] py = null;
			try {
				// pinyin4j returns null for chars with no pinyin, such as Latin letters and
				// digits. The exception is thrown only for an invalid format combination. Both
				// cases keep the char unchanged.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				py = null;
			}
			if (py != null && py.length > 0) {
				// A char with several readings takes the first one pinyin4j lists, whatever the
				// context.
				sb.append(py[0]);
			} else {
				// Non-Han chars are copied as they are: "A王1" gives "Awang1".
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
