/*
 * Resizes a bitmap to the screen width minus the value v2 BitmapUtil.dip2px returns for 32f,
 * keeping its aspect ratio.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片操作
 *
 */
public class BitmapUtil {
    /**
     * 按屏幕宽度缩放图片
     */
    public static Bitmap small(Context context, Bitmap bitMap){
        Matrix matrix = new Matrix();
        //根据图片宽度重新计算高度，确保图片不会被拉伸
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        width = width - com.bridalia.app.v2.utils.BitmapUtil.dip2px(context, 32f);
        // Example: a target width of 984 and a 500x250 bitmap give a height of 492, a scale of
        // 1.968 on both axes.
        int height = width * bitMap.getHeight() / bitMap.getWidth();
        matrix.postScale(Float.valueOf(width)/Float.valueOf(bitMap.getWidth()), Float.valueOf(height) / Float.valueOf(bitMap.getHeight())); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitMap,0,0,bitMap.getWidth(),bitMap.getHeight(),matrix,true);
        return resizeBmp;
    }

}
