/*
 * Translates a search keyword through a fixed lookup table, returning the mapped term when one
 * exists and the key itself otherwise, so unknown keywords pass through unchanged.
 */
package com.bridalia.app.v2.utils;

import java.util.HashMap;
import java.util.Map;

public class SearchKeyWordExchange {
	private static final Map<String, String> KEY_MAP = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("安卓", "Android");
		}
	};

	public static String exchangeByKey(String key) {
		try {
			if (KEY_MAP.get(key) != null) {
				key = KEY_MAP.get(key);
			}
		} catch (Exception e) {
			key = "";
		}
		return key;
	}

}
