/*
 * Holds three shared xUtils ImageOptions presets for loading images into ImageViews. Each one
 * turns off cropping and shows a single drawable both while loading and on failure. They differ
 * only in their scale types and in that drawable.
 */
package com.bridalia.app.v4.utils;

import android.widget.ImageView;

import com.bridalia.app.R;

import org.xutils.image.ImageOptions;

public class V4Tools {
    /**
     * Image and placeholder both use CENTER_CROP, which fills the view and trims any overflow
     * while keeping the aspect ratio.
     */
    public static ImageOptions imageCenterOptions = new ImageOptions.Builder()
            .setCrop(false)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.dft_course)
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
            .setFailureDrawableId(R.drawable.dft_course)
            .build();
    /**
     * FIT_XY stretches both the image and the placeholder to the exact bounds of the view.
     */
    public static ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(false)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setLoadingDrawableId(R.drawable.dft_course)
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
            .setFailureDrawableId(R.drawable.dft_course)
            .build();

    /**
     * Stretches the loaded image but center-crops the placeholder, and uses its own default
     * drawable.
     */
    public static ImageOptions careerImageOptions = new ImageOptions.Builder()
            .setCrop(false)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setLoadingDrawableId(R.drawable.dft_v4_career)
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
            .setFailureDrawableId(R.drawable.dft_v4_career)
            .build();
}
