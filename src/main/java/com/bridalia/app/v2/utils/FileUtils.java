package com.bridalia.app.v2.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具：目录大小与清理、文件名与类型、缓存文件名
 */
public class FileUtils {

	/** 删除目录下的全部内容，目录本身保留 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteDir(f);
			}
			f.delete();
		}
	}

	/** 目录（或文件）占用的字节数 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/** 字节数转为 B / KB / MB / GB 文字 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** 文件名去掉扩展名，如 "01 入门.mp4" → "01 入门" */
	public static String getFileName(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 地址或文件名的扩展名（带点，如 ".png"），去掉 ? 与 # 之后的部分；没有时返回空串 */
	public static String getFileType(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#', path.lastIndexOf('/') + 1);
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : "";
	}

	/** 由缓存键生成文件名，与 Volley 磁盘缓存的命名方式相同（前后两半各取 hashCode） */
	public static String getFilenameForKey(String key) {
		int firstHalfLength = key.length() / 2;
		String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
		localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
		return localFilename;
	}
}
