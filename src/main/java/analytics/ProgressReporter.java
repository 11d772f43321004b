package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Counts how the QR connection goes on this device: each started attempt (reportStep with the
 * method) and each finished one (reportDone with its outcome), kept in local preferences.
 */
public final class ProgressReporter {
    private final SharedPreferences prefs;

    public ProgressReporter(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("ConnectionStats", Context.MODE_PRIVATE);
    }

    public void reportStep(String method) {
        String key = "started_" + method;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putString("last_method", method).apply();
        Log.d("ProgressReporter", "start " + method);
    }

    public void reportDone(boolean success) {
        String key = success ? "succeeded" : "failed";
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putLong("last_done", System.currentTimeMillis()).apply();
        Log.d("ProgressReporter", "done success=" + success);
    }

    /** The app's Firebase Analytics instance (onboarding events). */
    public com.google.firebase.analytics.FirebaseAnalytics getFirebaseAnalytics() {
        return com.google.firebase.analytics.FirebaseAnalytics.getInstance(
                com.google.firebase.FirebaseApp.getInstance().getApplicationContext());
    }

    /** Records the way the playlist was connected (qr, id, url) in onboarding analytics. */
    public void logConnectionMethod(String method) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("connection_method", method);
        getFirebaseAnalytics().logEvent("connection_method_used", bundle);
        reportDone(true);
    }
}
