/*
 * Fixed client name and version strings that HttpUtil sends as body parameters.
 */
package com.bridalia.app.v4.utils;

/**
 * 数据静态类
 * 
 */
public class V4Constants {

	public static final String M_CLIENT = "android";
	public static final String M_VNO = "4.2.0";
}
