/*
 * Formats byte arrays as lowercase hex text, returning null for a null or empty array.
 */
package com.bridalia.app.v2.ble.utils;

/**
 * BLE数据的辅助方法
 */
public class Utils {

	/**
	 * 字节数组转为十六进制字符串，如 {0xAB, 0x01} -> "ab01"
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			// Masking with 0xFF keeps (byte) 0xAB, which is -85, from turning into ffffffab. A
			// value like 0x01 gives 1 and then gets the leading 0.
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() < 2) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
