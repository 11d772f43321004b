package errors;

import android.util.Log;

/** Last stop for errors no listener can take. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ErrorReporter", "Undeliverable error", error);
    }
}
