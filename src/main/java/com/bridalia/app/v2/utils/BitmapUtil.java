package com.bridalia.app.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：dp 换算、压缩、保存与读取
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";
	/** 压缩后长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	/** dp 转 px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按长边不超过 1280 像素采样读取 srcPath，以 JPEG(80) 写入 destPath（可与 srcPath 相同），返回读到的图；
	 * 读不出时返回 null
	 */
	public static Bitmap compressFile(Context context, String srcPath, String destPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			LogUtil.w(TAG, "无法读取图片:" + srcPath);
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, opts);
		if (bmp != null) {
			writeJpeg(bmp, destPath, 80);
		}
		return bmp;
	}

	/** 把图片缩到长边不超过 maxSize 像素后以 JPEG(90) 保存，成功返回 true */
	public static boolean saveBitmap(Bitmap bitmap, String path, double maxSize) {
		if (bitmap == null) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		double scale = maxSize / Math.max(w, h);
		Bitmap target = bitmap;
		if (scale < 1) {
			target = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
		}
		return writeJpeg(target, path, 90);
	}

	/** 原尺寸以 JPEG(90) 保存，成功返回 true */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return bitmap != null && writeJpeg(bitmap, path, 90);
	}

	/** 从文件读取图片，文件不存在或读不出时返回 null */
	public static Bitmap getDiskBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			LogUtil.e(TAG, "保存图片失败:" + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
