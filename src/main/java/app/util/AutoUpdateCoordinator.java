package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Stores whether the automatic update worker is active and provides helpers to temporarily
 * suppress follow-up updates.
 */
public abstract class AutoUpdateCoordinator {

    private static final String PREF_NAME = "AutoUpdateCoordinator";
    private static final String KEY_SUPPRESS_FOLLOWUP = "suppress_followup";
    private static final String KEY_SUPPRESS_FOLLOWUP_AT = "suppress_followup_at";
    /**
     * Two hours, which is 7,200,000 ms, measured on the elapsedRealtime clock.
     */
    public static final long SUPPRESS_DURATION_MS = TimeUnit.HOURS.toMillis(2);
    public static final int STATE_IDLE = 0;

    /**
     * Checks whether automatic follow-up work should be suppressed.
     * <p>
     * A suppression expires after {@link #SUPPRESS_DURATION_MS} unless an update session is still
     * active.
     */
    public static boolean isFollowupSuppressed(Context context) {
        // A null context reports no suppression.
        if (context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_SUPPRESS_FOLLOWUP, false)) {
            return false;
        }

        // While an update session is active, keep suppression.
        if (UpdateSession.active.get()) {
            return true;
        }

        long suppressedAt = prefs.getLong(KEY_SUPPRESS_FOLLOWUP_AT, 0L);
        if (suppressedAt <= 0L) {
            // No timestamp recorded. Clear the stale flag.
            prefs.edit().remove(KEY_SUPPRESS_FOLLOWUP).remove(KEY_SUPPRESS_FOLLOWUP_AT).apply();
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime resets on reboot. If the timestamp looks invalid (future) or has expired,
        // clear suppression so automatic updates can resume.
        if (suppressedAt > now || (now - suppressedAt) > SUPPRESS_DURATION_MS) {
            prefs.edit().remove(KEY_SUPPRESS_FOLLOWUP).remove(KEY_SUPPRESS_FOLLOWUP_AT).apply();
            return false;
        }

        // The flag is set and its time is within the window. For example, set at 1,000,000 ms and
        // checked at 5,000,000 ms gives 4,000,000, which is under 7,200,000, so it stays
        // suppressed.
        return true;
    }

    public static void setAutoWorkerActive(Context context, boolean active) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_worker_active", active).apply();
    }

    /**
     * Stores boot-relative time, so the value is only comparable to elapsedRealtime;
     * isFollowupSuppressed clears it when it lies ahead of the clock.
     */
    public static void suppressFollowup(Context context) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(KEY_SUPPRESS_FOLLOWUP, true)
                .putLong(KEY_SUPPRESS_FOLLOWUP_AT, SystemClock.elapsedRealtime())
                .apply();
    }

}
