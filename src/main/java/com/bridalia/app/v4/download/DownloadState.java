/*
 * Download states with stable int codes for storage: value() gives the code and valueOf(int) maps
 * it back.
 */
package com.bridalia.app.v4.download;

/**
 * 下载状态
 */
public enum DownloadState {

    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4), CANCELED(5);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unrecognised codes map to STOPPED, so a bad stored value reads as stopped rather than as
     * ERROR or WAITING.
     */
    public static DownloadState valueOf(int value) {
        switch (value) {
            case 0:
                return DownloadState.WAITING;
            case 1:
                return DownloadState.STARTED;
            case 2:
                return DownloadState.FINISHED;
            case 3:
                return DownloadState.STOPPED;
            case 4:
                return DownloadState.ERROR;
            case 5:
                return DownloadState.CANCELED;
            default:
                return DownloadState.STOPPED;
        }
    }
}
