package com.h3c.androidclipsquare;

/**
 * APP资源类，存放字符串、样式和图标的ID引用
 */
public final class R {
	
	/**
	 * APP字符串资源
	 */
	public static final class string {
		public static final int app_name = 0x7f080044;
	}
	
	/**
	 * APP样式资源
	 */
	public static final class style {
		/**
		 * APP基本样式
		 */
		public static final int AppBaseTheme = 0x7f0a000c;
		/**
		 * APP样式
		 */
		public static final int AppTheme = 0x7f0a008e;
	}
	
	/**
	 * APP图标资源
	 */
	public static final class drawable {
		public static final int ic_launcher = 0x7f0201c2;
	}
	
}
