// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.util;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * 文字列のユーティリティです。
 */
public class StringUtil {

	/**
	 * nullまたは空文字ならtrueを返します。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * nullまたは空文字ならdefaultStrを返します。
	 */
	public static String emptyToDefault(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}

	/**
	 * 要素をseparatorで連結します。
	 */
	public static String concat(Collection<String> strs, String separator) {
		return strs == null ? null : String.join(separator, strs);
	}

	/**
	 * UTF-8でbytesバイトに収まる先頭部分を、文字の途中で切らずに返します。
	 */
	public static String getLimitString(String str, int bytes) {
		if (str == null) {
			return null;
		}
		int used = 0;
		int end = 0;
		while (end < str.length()) {
			int next = str.offsetByCodePoints(end, 1);
			used += str.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
			if (used > bytes) {
				break;
			}
			end = next;
		}
		return str.substring(0, end);
	}
}
