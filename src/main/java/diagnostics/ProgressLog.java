package diagnostics;

import android.util.Log;

/** Debug log of a numbered attempt. */
public final class ProgressLog {
    private ProgressLog() {
    }

    public static void logAttempt(int attempt, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + attempt + suffix);
    }
}
