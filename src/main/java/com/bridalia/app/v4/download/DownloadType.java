/*
 * Kinds of download with int codes. valueOf(int) reverses value(), and any code other than 1 or 2
 * becomes UNKNOW.
 */
package com.bridalia.app.v4.download;

public enum DownloadType {
    UNKNOW(0), COURSE(1), QUESTBALL(2);

    private final int value;

    DownloadType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * UNKNOW covers both code 0 and any unexpected code.
     */
    public static DownloadType valueOf(int value) {
        switch (value) {
            case 0:
                return DownloadType.UNKNOW;
            case 1:
                return DownloadType.COURSE;
            case 2:
                return DownloadType.QUESTBALL;
            default:
                return DownloadType.UNKNOW;
        }
    }
}
