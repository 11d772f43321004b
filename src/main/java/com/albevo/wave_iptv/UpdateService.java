package com.albevo.wave_iptv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.media3.exoplayer.audio.DispatchRunnable;

/**
 * Content update service (manual update, status broadcasts, stop action). For now only the
 * scheduling entry point that the import and the playlist settings call.
 */
public class UpdateService extends Service {

    /**
     * Re-plans the scheduled updates of the active profile's playlists with the interval of the
     * settings (auto_update_interval_hours, 24 by default; DispatchRunnable clamps it).
     */
    public static void scheduleAutoUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int hours = prefs.getInt("auto_update_interval_hours", 24);
        Log.d("UpdateService", "scheduleAutoUpdate: interval " + hours + " h");
        // One WorkManager request per enabled playlist (DispatchRunnable kind 14).
        new Thread(new DispatchRunnable(context, hours, 14)).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Start flags of an update run requested without options. */
    public static final int DEFAULT_FLAGS = 0;
}
