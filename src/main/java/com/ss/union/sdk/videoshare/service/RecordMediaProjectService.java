/*
 * Runs as a foreground service that turns a screen-capture permission result into a
 * MediaProjection and hands it to the ShareController singleton. onCreate posts a minimal
 * low-priority notification so the service can run in the foreground, creating its channel on
 * Android O and later. onStartCommand reads the result code and data from the intent extras "code"
 * and "data". The service does not support binding.
 */
package com.ss.union.sdk.videoshare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ss.union.sdk.videoshare.ShareController;

public class RecordMediaProjectService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure while building the notification or entering the foreground is swallowed.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel("id_tt_game_record") == null) {
                    NotificationChannel channel = new NotificationChannel("id_tt_game_record", "录屏事件提醒", NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "id_tt_game_record");
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(false);
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setAutoCancel(true);
            startForeground(1001, builder.build());
        } catch (Throwable t) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no permission result, so no projection is requested, and
        // START_NOT_STICKY asks the system not to recreate the service.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int resultCode = intent.getIntExtra("code", -1);
        Intent resultData = intent.getParcelableExtra("data");
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        ShareController.getInstance().setMediaProjection(mediaProjection);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification when the service is destroyed.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
