/*
 * Opened from the download notification: it cancels notification ID 0, resets the static
 * completed-download counter, restarts the download screen and closes itself. The counter is
 * shared process-wide through static methods, so other code adds to it and reads it between
 * resets.
 */
package com.bridalia.app.v2.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridalia.app.R;

public class DownloadNotificationActivity extends Activity {
    public static final int ID = 0;
    private static int completeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_notification);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ID);

        clearCompleteCount();

        try {
            // Finishing any existing download screen first means the new start shows a single
            // fresh instance.
            if (InfoCenterDownloadActivity.instance != null)
                InfoCenterDownloadActivity.instance.finish();

            startActivity(new Intent(this, InfoCenterDownloadActivity.class));
        } catch (Exception e) {

            e.printStackTrace();
        }
        this.finish();
    }

    public static int getCompleteCount() {
        return completeCount;
    }

    public static void addCompleteCount() {
        completeCount++;
    }

    public static void clearCompleteCount() {
        completeCount = 0;
    }
}
