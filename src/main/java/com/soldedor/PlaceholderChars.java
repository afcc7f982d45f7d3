/*
 * Two membership tests on one char: an ASCII digit 0-9, or one of the listed Chinese numeral
 * characters, found by indexOf on a fixed string.
 */
package com.soldedor;

/**
 * Character classes for the '$' placeholder of dictionary words (WordSearch): one digit, written
 * as an ASCII digit or as a Chinese numeral.
 */
public class PlaceholderChars {

	public static boolean isPlaceholderChar(char c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isExtraPlaceholderChar(char c) {
		return "一二两三四五六七八九十".indexOf(c) >= 0;
	}
}
