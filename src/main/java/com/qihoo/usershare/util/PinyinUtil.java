/*
 * Turns a nickname into a lowercase pinyin string, used as a key and for an uppercase first
 * letter, through pinyin4j.
 */
package com.qihoo.usershare.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	private static HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat();

	/**
	 * 返回中文的拼音，如：张三→zhangsan
	 */
	private static String toPinyin(String src) {
		// The shared formatter is set on every call to lowercase, toneless output with v for ü.
		formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		formatter.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuffer pybf = new StringBuffer();
		try {
			// src must be non-null; only the pinyin format exception is caught.
			for (int i = 0, len = src.length(); i < len; ++i) {
				char ch = src.charAt(i);
				// ASCII letters are appended in lowercase, digits and other symbols add nothing,
				// and for a Chinese character only its first reading is kept.
				if (ch >= 'a' && ch <= 'z') {
					pybf.append(ch);
				}
				if (ch >= 'A' && ch <= 'Z') {
					pybf.append((char) (ch - 'A' + 'a'));
				}
				String[] arr = PinyinHelper.toHanyuPinyinStringArray(ch, formatter);
				if (arr != null && arr.length > 0) {
					pybf.append(arr[0]).append("");
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pybf.toString();
	}

	public static String getFirstLetter(String nickname) {
		String key = toPinyin(nickname);
		if (!TextUtils.isEmpty(key)) {
			// "abc" gives "A"; a name with no letters or Chinese characters gives "#".
			return String.valueOf(key.toUpperCase().charAt(0));
		} else {
			return "#";
		}
	}
	
	public static String getPinyinKey(String nickname) {
		String key = toPinyin(nickname);
		if (!TextUtils.isEmpty(key)) {
			return key;
		} else {
			// '~' compares greater than every lowercase letter, so such keys sort after the letter
			// keys in String order.
			return "~~~~";
		}
	}

}
