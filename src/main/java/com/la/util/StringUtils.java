package com.la.util;

/**
 * String checks used by the forms and services.
 */
public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Length where a non-ASCII (e.g. Chinese) character counts 2 and any other 1.
	 */
	public static int length(String s) {
		if (s == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			len += s.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}
}
