package json;

import android.util.Log;

/** Log-line helpers. */
public final class JsonFieldUtils {
    private JsonFieldUtils() {
    }

    /** Appends the value to the message and logs it at debug level. */
    public static void appendAndLog(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }
}
