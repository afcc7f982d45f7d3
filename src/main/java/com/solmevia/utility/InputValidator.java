/*
 * Static regex checks for account and password input. Each method rejects null before matching,
 * and matches() requires the whole string to fit the pattern.
 */
package com.solmevia.utility;

import java.util.regex.Pattern;

/**
 * 帐号与密码的格式检查。Null never passes.
 */
public class InputValidator {

	/**
	 * An app ID (soltavia_id): a letter, then 3 to 19 letters, digits or '_'. Starting with a letter keeps an ID
	 * apart from a phone number.
	 */
	private static final Pattern SOLTAVIA_ID = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");

	/** 手机号码: 11 digits, starting with 13-19. */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9][0-9]{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** 密码: English letters and digits only. */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * The ID is 4 to 20 characters in all. Example: "ab12" passes, while "abc" (too short) and
	 * "1abc" (starts with a digit) fail.
	 */
	public static boolean isSoltaviaId(String text) {
		return text != null && SOLTAVIA_ID.matcher(text).matches();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE_NUMBER.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * At least minLength characters, letters and digits only, so no spaces.
	 */
	public static boolean isValidPassword(String password, int minLength) {
		return password != null && password.length() >= minLength && PASSWORD.matcher(password).matches();
	}
}
