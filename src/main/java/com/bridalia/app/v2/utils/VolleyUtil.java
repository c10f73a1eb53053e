package com.bridalia.app.v2.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley 请求地址工具
 */
public class VolleyUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * 把参数拼成 GET 地址：url?k1=v1&k2=v2，键和值按 UTF-8 编码；null 值按空串；没有参数时原样返回
	 */
	public static String getAbsolutUrl(String url, Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			Object value = entry.getValue();
			sb.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : value.toString()));
		}
		return sb.toString();
	}

	/**
	 * 图片地址中的中文、空格等非 ASCII 字符按 UTF-8 百分号编码，其余字符不变
	 */
	public static String encodeImageUrl(String url) {
		if (url == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 0x7f) {
				// 代理对一起编码
				if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
					sb.append(encode(url.substring(i, i + 2)));
					i++;
				} else {
					sb.append(encode(String.valueOf(c)));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
