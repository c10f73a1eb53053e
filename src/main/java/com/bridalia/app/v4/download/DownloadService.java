/*
 * An Android service that keeps the process alive while downloads run and cancels them all when it
 * is destroyed. getDownloadManager starts the service on demand and returns the shared
 * DownloadManager.
 */
package com.bridalia.app.v4.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.xutils.x;

/**
 * 离线下载服务：下载期间保持运行，持有唯一的DownloadManager；服务销毁时暂停全部下载
 */
public class DownloadService extends Service {

    private static DownloadManager DOWNLOAD_MANAGER;

    /**
     * Set in onCreate, so calls made before the service is created may issue startService more
     * than once; Android delivers the extra starts to the same instance.
     */
    private static boolean running = false;

    public static DownloadManager getDownloadManager() {
        if (!running) {
            x.app().startService(new Intent(x.app(), DownloadService.class));
        }
        if (DOWNLOAD_MANAGER == null) {
            DOWNLOAD_MANAGER = DownloadManager.getInstance();
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (DOWNLOAD_MANAGER != null) {
            DOWNLOAD_MANAGER.stopAllDownload();
            // Only this cached reference is cleared. The DownloadManager singleton and its records
            // survive, so the next getDownloadManager call restarts the service and returns the
            // same instance.
            DOWNLOAD_MANAGER = null;
        }
        super.onDestroy();
    }
}
