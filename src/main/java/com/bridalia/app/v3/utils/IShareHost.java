/*
 * Holds only string constants, which are implicitly public static final, to be used as URL
 * prefixes. The activity prefix ends in an id query parameter; the others end in a slash.
 */
package com.bridalia.app.v3.utils;

public interface IShareHost {
	final String GROUP_HOST_ASK = "http://www.demo-school.example/group/ask/";
	final String GROUP_HOST_ACT = "http://www.demo-school.example/group/activity/detail/?id=";
	final String GROUP_HOST_ART = "http://www.demo-school.example/group/article/";
	final String GROUP_HOST_ASK_COURSE = "http://www.demo-school.example/group/course_ask/";

	final String LOGO_URL = "http://www.demo-school.example/uploads/avatar/2015/08/logo.png";
}
