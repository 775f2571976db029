/*
 * Splits a URL's query into a map of raw values for the QR code parsers.
 */
package com.wellevex.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

	/**
	 * 解析链接中的参数，如 "http://a/b?x=1&y=2" 得到 {x=1, y=2}。值保持原样（不解码）；
	 * 没有参数（或为空）时返回空表。
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		int start = url.indexOf('?');
		// Without "?" the whole string is read as the query, so a bare "a=1&b=2" also parses.
		String query = start == -1 ? url : url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no "=" or an empty key are skipped, and a repeated key keeps its last
			// value.
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
