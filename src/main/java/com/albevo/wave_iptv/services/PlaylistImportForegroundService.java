/*
 * Foreground service for playlist imports. Each start with ACTION_START builds an ongoing
 * notification with an indeterminate progress bar, titled with the playlist name, and promotes the
 * service to the foreground. Any other start is stopped at once. The service is never restarted by
 * the system, and destroying it removes the notification.
 */
package com.albevo.wave_iptv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.apollogroup.tvplayer.R;

/**
 * Keeps the app in the foreground (notification "playlist loading: name") while a playlist
 * import runs; the importer stops it with stopService when it ends.
 */
public class PlaylistImportForegroundService extends Service {
    /**
     * The only action accepted by onStartCommand.
     */
    public static final String ACTION_START = "com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND";
    public static final String EXTRA_PLAYLIST_NAME = "extra_playlist_name";
    private static final String CHANNEL_ID = "playlist_import_channel";
    /**
     * The same id is used on every start, so a new import replaces the notification instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 1003;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action ends only this start request and does not show a
        // notification.
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra(EXTRA_PLAYLIST_NAME);
        // A missing name becomes an empty string, so the format argument is never null.
        String text = getString(R.string.text_playlist_en_chargement, name == null ? "" : name);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel with an existing id is allowed, so
        // this can run on every start; the channel is named with the current text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, text, NotificationManager.IMPORTANCE_LOW));
        }
        // Progress (0, 0, true) shows an indeterminate bar, and setOngoing stops the user from
        // swiping the notification away.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(text)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the foreground service type is passed explicitly as data sync.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            // Android 12+ refuses foreground starts from the background; the import runs anyway.
            Log.w("PlaylistImportFgService", "startForeground refused", e);
            // Stops only this start id, so a newer start request is not cancelled.
            stopSelf(startId);
        }
        // After being killed the service is not restarted, so it never receives a null intent from
        // a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
