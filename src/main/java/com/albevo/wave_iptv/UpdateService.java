package com.albevo.wave_iptv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.media3.exoplayer.audio.DispatchRunnable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.albevo.wave_iptv.workers.UpdateWorker;

import app.auth.SessionManager;

/**
 * Content update service (manual update, status broadcasts, stop action) and the scheduling entry
 * point that the import and the playlist settings call. The update itself runs in UpdateWorker;
 * the service queues it, keeps the last status for bound clients and relays it as broadcasts.
 */
public class UpdateService extends Service {

    public static final String ACTION_UPDATE = "com.albevo.wave_iptv.UPDATE_ACTION";
    public static final String ACTION_STOP = "com.albevo.wave_iptv.STOP_UPDATE";
    public static final String ACTION_STATUS = "com.albevo.wave_iptv.UPDATE_STATUS";
    public static final String ACTION_COMPLETE = "com.albevo.wave_iptv.UPDATE_COMPLETE";
    public static final String MANUAL_WORK = "manual_update";

    /** Bound clients reach the running service through this binder. */
    public final class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    public volatile boolean updating = false;
    public volatile String lastStatus = "";
    public volatile int lastProgress = 0;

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

    public boolean isUpdating() {
        return updating;
    }

    /** Whether an update is running (batches are processed only then). */
    public boolean isActive() {
        return updating;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(MANUAL_WORK);
            updating = false;
            updateProgress(0, null, getString(com.apollogroup.tvplayer.R.string.update_cancelled));
            sendComplete(false, lastStatus);
            stopSelf(startId);
        } else if (ACTION_UPDATE.equals(action)) {
            startUpdate(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Queues one update of the active playlist. With only the EPG asked for, the worker runs its
     * EPG scope; otherwise it goes through films, series and channels, then the EPG.
     */
    private void startUpdate(Intent intent) {
        SessionManager session = SessionManager.getInstance(this);
        boolean onlyEpg = intent.getBooleanExtra("update_epg", true)
                && !intent.getBooleanExtra("update_films", true)
                && !intent.getBooleanExtra("update_series", true)
                && !intent.getBooleanExtra("update_channels", true);
        getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("keep_favorites", intent.getBooleanExtra("keep_favorites", true))
                .apply();
        Data.Builder data = new Data.Builder()
                .putLong("user_id", session.getActiveUserId())
                .putLong("playlist_id", session.getActivePlaylistId())
                .putBoolean("is_follow_up", true);
        if (onlyEpg) {
            data.putString("forced_content_type", "EPG");
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(data.build())
                .addTag(MANUAL_WORK)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(MANUAL_WORK, ExistingWorkPolicy.REPLACE, request);
        updating = true;
        updateProgress(0, null, getString(com.apollogroup.tvplayer.R.string.update_preparation));
    }

    /** Stores the status for bound clients and broadcasts it. */
    public void updateProgress(int percent, String type, String message) {
        lastProgress = percent;
        lastStatus = message != null ? message : "";
        Intent status = new Intent(ACTION_STATUS);
        status.setPackage(getPackageName());
        status.putExtra("status", lastStatus);
        status.putExtra("progress", percent);
        if (type != null) {
            status.putExtra("type", type);
        }
        sendBroadcast(status);
    }

    /** Whether the running update should go on (false once a stop was asked for). */
    public boolean shouldContinueUpdate() {
        return updating;
    }

    private void sendComplete(boolean success, String message) {
        Intent done = new Intent(ACTION_COMPLETE);
        done.setPackage(getPackageName());
        done.putExtra("success", success);
        done.putExtra("message", message);
        sendBroadcast(done);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Start flags of an update run requested without options. */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * What the multi-playlist auto-updates were planned from: the interval and, for each
     * playlist, its id, enabled flag and time. A different value means the plan changed.
     */
    public static String buildMultiSignature(SharedPreferences prefs, java.util.List<?> playlists, int intervalHours) {
        StringBuilder sb = new StringBuilder().append(intervalHours);
        for (Object playlist : playlists) {
            long id = ((com.albevo.wave_iptv.entity.PlaylistEntity) playlist).playlistId;
            sb.append('|').append(id)
                    .append(':').append(prefs.getBoolean("auto_update_multi_enabled_" + id, false))
                    .append(':').append(prefs.getInt("auto_update_multi_hour_" + id, 4))
                    .append(':').append(prefs.getInt("auto_update_multi_minute_" + id, 0));
        }
        return sb.toString();
    }

    /** First run at hour:minute after now, stepping by the interval (24 h: the same time tomorrow). */
    public static long nextRunTime(java.util.Calendar now, int hour, int minute, int intervalHours) {
        java.util.Calendar run = (java.util.Calendar) now.clone();
        run.set(java.util.Calendar.HOUR_OF_DAY, hour);
        run.set(java.util.Calendar.MINUTE, minute);
        run.set(java.util.Calendar.SECOND, 0);
        run.set(java.util.Calendar.MILLISECOND, 0);
        long step = Math.max(1, intervalHours) * 3600000L;
        long time = run.getTimeInMillis();
        while (time <= now.getTimeInMillis()) {
            time += step;
        }
        return time;
    }

    /** Database of the service, opened on a background thread when the service starts. */
    public AppDatabase database;

    /** Writes the editor's changes at once (commit), so they are stored before the caller goes on. */
    public static boolean commitPreferences(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
