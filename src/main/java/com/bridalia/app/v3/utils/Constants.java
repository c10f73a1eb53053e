package com.bridalia.app.v3.utils;

/**
 * Final with a private constructor, so it only holds constants and can be neither instantiated nor
 * subclassed.
 */
public final class Constants {

    /**
     * Constants for Intent extra data
     *
     */
    public static class Extra {
        /**
         * The images to display
         */
        public static final String IMAGES = "com.bridalia.app.v3.IMAGES";
        /**
         * Image position in images[] array
         */
        public static final String IMAGE_POSITION = "com.bridalia.app.v3.IMAGE_POSITION";
        /**
         * 标识是否是网络图片
         */
        public static final String IMAGE_NETWORK = "com.bridalia.app.v3.IMAGE_NETWORK";
    }

    /**
     * Blocks instantiation.
     */
    private Constants() {
    }
}
