/*
 * Storage helpers centred on the download directory. getDownloadDir picks a saved path or falls
 * back to external storage, the StatFs-based methods turn a path into byte counts, and filesize
 * formats bytes for display. Errors are caught and turned into null, 0 or the fallback path rather
 * than thrown.
 */
package com.bridalia.app.v3.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class StorageUtils {

	/** 最低500M可用空间 **/
	public static final long MIN_SIZE = 500;
	
	/**
	 * These are cached after the first successful reflective lookup. If getVolumePaths is missing,
	 * the method stays null and the lookup is retried on the next call.
	 */
	private static StorageManager mStorageManager = null;
	private static Method mMethodGetPaths = null;
	
    public static String[] getVolumePaths(Context mContext){

    	String[] paths = null;
    	if (mStorageManager == null || mMethodGetPaths == null) {
    		mStorageManager = (StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
        	try {
				mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		}
    	
        try {
        	// A failed invocation also leaves paths null, so the caller gets null either way.
        	paths = (String[])mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    	return paths;
    }
	
	public static long getTotalSize(String dirPath)
	{
		long totalBlocks = 0;
		try
		{
			StatFs sf = new StatFs(dirPath);
			// getBlockSize returns an int but is widened to a long, so the product is computed in
			// long: 4096 × 1,000,000 blocks gives 4,096,000,000 without overflow. An invalid path
			// makes StatFs throw, and the method returns 0.
			long blockSize = sf.getBlockSize();
			totalBlocks = sf.getBlockCount();
			return blockSize * totalBlocks;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}
	
	public static String getTotalSizeString(String dirPath)
	{
		long totalSize = getTotalSize(dirPath);
		return filesize(totalSize);
	}
	
	public static String getAvailableSizeString(String dirPath)
	{
		long avaiSize = getAvailableSize(dirPath);
		return filesize(avaiSize);
	}

	/** 
	* @Description: 获取可用空间
	* @param dirPath 目录路径
	* @return long B
	*/
	public static long getAvailableSize(String dirPath)
	{
		long availableBlocks = 0;
		try
		{
			StatFs sf = new StatFs(dirPath);
			long blockSize = sf.getBlockSize();
			availableBlocks = sf.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}
	
	/** 
	* @Description: 获取当前下载目录使用空间的百分比
	* @param context 上下文
	* @return float
	*/
	public static float getCurrentDirSpacePercent(Context context){
		String dirPath = getDownloadDir(context);
		// The result is a used fraction, not a percent: 2 GB free of 8 GB gives 1 - 0.25 = 0.75. A
		// total of 0 makes the float division yield NaN or infinity instead of throwing.
		return 1 - (float)getAvailableSize(dirPath) / (float)getTotalSize(dirPath);
	}
	
	/** 
	* @Description: 当前下载目录可用空间是否低于临界点
	* @param context 上下文
	* @return boolean
	*/
	public static boolean currSpaceIsFull(Context context) {
		boolean isFull = false;
		String dirPath = getDownloadDir(context);
		LogUtil.d("Download", "剩余:" + getAvailableSize(dirPath));
		LogUtil.d("Download", "最低:" + MIN_SIZE * 1024 * 1024);
		// MIN_SIZE is a long, so 500 × 1024 × 1024 = 524,288,000 bytes is computed without int
		// overflow. A failed size read gives 0 and reports full.
		if (getAvailableSize(dirPath) < MIN_SIZE * 1024 * 1024) {
			isFull = true;
			LogUtil.w("Download", "当前磁盘已满");
		}
		return isFull;
	}
	
	/** 单位换算 */
	public static String filesize(float size) {
		// Divides by 1024 at most three times: 1536 becomes "1.5KB", 5,368,709,120 becomes "5G",
		// and anything under 1024 gets no unit, e.g. "500".
		String unit = "";
		if (size >= 1024) {
			unit = "KB";
			size = size / 1024;

			if (size >= 1024) {
				unit = "MB";
				size = size / 1024;

				if (size >= 1024) {
					unit = "G";
					size = size / 1024;
				}
			}
		}
		DecimalFormat formatter = new DecimalFormat("#.##");
		return formatter.format(size) + unit;
	}
	
	public static String getDownloadDir(Context context) {
		
		String dirPath = "";
		try {
			// A stored value that is not a String makes the cast throw. That lands in the catch,
			// which uses the same external-storage fallback as an empty value.
			dirPath = (String) SharedPreferencesUtil.getParam(context, "VIDEO_CACHE_DIR", "");
			if (TextUtils.isEmpty(dirPath)) {
				dirPath = Environment.getExternalStorageDirectory().getPath();
			}
		} catch (Exception ex) {
			dirPath = Environment.getExternalStorageDirectory().getPath();
		}
		return dirPath;
	}
}
