/*
 * Checks password length and rejects weak passwords. isStrongPassword runs its tests in order:
 * format patterns, ID-card and phone formats, one repeated character, repeating groups via
 * isRepeatedPattern, and finally an exact match against a list loaded once from the
 * "500-worst-passwords.txt" asset.
 */
package com.qihoo.usershare.util;

import android.text.TextUtils;

import com.qihoo.utils.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 密码验证类
 */
public class PasswordChecker {
	private static final String[] commonPasswords = {"112233","123123","123321","654321","abcabc","abc123","a1b2c3","aaa111","123qwe","qwerty","qweasd",
	"admin","password","p@ssword","passwd","iloveyou","5201314","asdfghjkl"};

	private static final List<String> commonPasswordList = Arrays.asList(commonPasswords);

	/**
	 * 验证密码长度
	 */
	public static boolean isLengthValid(String password) {
		// Accepts 6 to 16 characters inclusive. Null or empty returns false.
		return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 16;
	}

	/**
	 * 判断密码是否为强密码。
	 */
	public static Boolean isStrongPassword(String pwd) {

		// 空密码当然也是弱密码了
		if (TextUtils.isEmpty(pwd)) {
			return false;
		} else {
			// 纯字母、纯数字、身份证号、手机号、字母加数字组合及8位以内的短密码都视为弱密码
			if (pwd.matches("[a-zA-Z]{1,12}") || pwd.matches("[0-9]{1,12}") || isIdCardNumber(pwd)|| isPhoneNumber(pwd)||(pwd.matches("^[a-zA-Z]{2,3}[0-9]{6,8}$"))|| pwd.matches("[a-zA-Z0-9-_]{0,8}$")) {
				// The last pattern rejects any string of 8 or fewer letters, digits, '-' or '_'.
				// Passwords that get past it are longer than 8 or contain other characters.
				return false;
			}

			// 同一字符重复组成的弱密码
			// 例如：aaaaaa、111111
			if (pwd.matches("^([0-9a-zA-Z])(\\1){2,}$")) {
				// The backreference demands at least three copies of one character. For example
				// "aaaaaa" is rejected here.
				return false;
			}

			// 判断是否为重复的弱密码
			// 例如：
			// 001100、003300
			// 010101、101010
			// 123123、321321
			if (isRepeatedPattern(pwd)) {
				return false;
			}

			// Compares case-sensitively against each line read from the asset.
			String[] worstPasswords = loadWorstPasswords().toArray(new String[0]);
			for (String str : worstPasswords) {
				if (pwd.equals(str)) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * 判断是否为身份证号
	 */
	public static boolean isIdCardNumber(String pwd) {

		// Matches the whole string: 15 digits, or 17 digits followed by a digit, 'X' or 'x'.
		if (Pattern.matches("(^\\d{15}$)|(^\\d{17}([0-9]|(X|x))$)", pwd)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否为手机号
	 */
	public static boolean isPhoneNumber(String pwd) {

		// Matches an optional '+' and digits, then '1', then one of 3, 4, 5 or 8, then nine
		// digits. For example "15000000000" is treated as a phone number.
		if (Pattern.matches("(\\+\\d+)?1[3458]\\d{9}$", pwd)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cache filled by loadWorstPasswords.
	 */
	public static List<String> worstPasswords = null;

	/**
	 * 加载前500位最差的密码
	 */
	public static List<String> loadWorstPasswords() {

		// Only a non-empty list counts as cached. If the asset cannot be read, the list stays
		// empty and the read is tried again on the next call.
		if (null != worstPasswords && !worstPasswords.isEmpty())
			return worstPasswords;

		worstPasswords = new ArrayList<String>();

		try {
			InputStream in = AppContextHolder.getContext().getAssets().open("500-worst-passwords.txt");

			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				worstPasswords.add(line);
			}
			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return worstPasswords;
	}

	/**
	 * 是否为重复组合项
	 */
	public static Boolean isRepeatedPattern(String in) {
		// groupLength：第一段相同字符的长度；runLength：当前段相同字符的长度；letterCount：已出现的其他字符数
		int groupLength = 0, runLength = 1, letterCount = 0;
		// Requires at least one character. isStrongPassword checks for empty input before calling
		// this.
		char firstLetter = in.charAt(0);
		char secondLetter = 0;
		char thirdLetter = 0;
		char temp = firstLetter;

		for (int index = 1; index < in.length(); index++) {
			char cursorLetter = in.charAt(index);

			if (temp == cursorLetter) {
				runLength++;
				continue;
			} else {
				// The first run fixes the group length, and every later run must match it. For
				// "001100" the runs are 2, 2 and 2, so it passes. For "aab" the last run is 1
				// against 2, so it fails.
				if (groupLength == 0) {
					groupLength = runLength;
				} else if (groupLength != runLength) {
					return false;
				}
				runLength = 1;
				temp = cursorLetter;
			}

			// Allows at most three distinct characters. The first new one becomes secondLetter and
			// the next becomes thirdLetter. A fourth distinct character returns false.
			if (letterCount == 0) {
				letterCount++;
				secondLetter = cursorLetter;
			} else if (letterCount == 1 && (cursorLetter != firstLetter && cursorLetter != secondLetter)) {
				letterCount++;
				thirdLetter = cursorLetter;
			} else if (cursorLetter != firstLetter && cursorLetter != secondLetter && cursorLetter != thirdLetter) {
				return false;
			}
		}

		// At least two distinct characters are needed, and the final run must also equal the group
		// length. For example "123123" has runs of 1 and returns true.
		if (letterCount < 1 || runLength != groupLength) {
			return false;
		} else {
			return true;
		}
	}
}
