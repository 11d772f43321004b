package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics of the playlist loads started on the loading screen: one event when a load starts and
 * one when it fails, each with the connection method ("qr", ...).
 */
public final class LoadTracker {
    public final Context context;
    /** Uptime of the last start, 0 before any. */
    public long startTimestamp;

    public LoadTracker(Context context) {
        this.context = context;
    }

    public void trackStart(String method) {
        startTimestamp = SystemClock.elapsedRealtime();
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        analytics().logEvent("playlist_load_started", bundle);
    }

    public void trackFailure(String method, String errorType, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        bundle.putString("error_type", errorType);
        bundle.putString("error_message", message == null ? "" : message.substring(0, Math.min(100, message.length())));
        if (startTimestamp > 0L) {
            bundle.putLong("elapsed_ms", SystemClock.elapsedRealtime() - startTimestamp);
        }
        analytics().logEvent("playlist_load_error", bundle);
    }

    /** Resolved at event time: the activity has no application context while it is constructed. */
    public FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(context.getApplicationContext());
    }
}
