package logging;

import android.util.Log;

/** Debug log lines built from a prefix builder and one value. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void appendAndLog(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }

    public static void logAppended(StringBuilder message, String value, String tag) {
        appendAndLog(message, value, tag);
    }
}
