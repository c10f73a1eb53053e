/*
 * Splits the raw result on ';' and keeps the braced values of resultStatus and result. With null
 * or empty input, or a missing part, the getters return null.
 */
package com.bridalia.app.v4.entity;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 PayTask.pay 返回的 "resultStatus={9000};memo={...};result={...}"（memo不用）
 */
public class PayResult {

	private String resultStatus;

	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; in the other
			// order it would overwrite result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	// 取 key={value} 中的 value
	private String getValue(String content, String key) {
		// For example, "result={abc}" has a prefix of length 8 and its last '}' at index 11, so
		// substring(8, 11) gives "abc". A part that does not begin with the prefix, or has no
		// closing brace after it, returns null.
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start != 0 || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
