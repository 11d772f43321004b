package app.auth;

/** Outcome of a profile PIN save: success, or the failure with its message (may be null). */
public interface ErrorReporter {
    void report(String message, boolean success);

    /** A failed save: its message (may be null) is reported as a failure. */
    default void onError(Exception e) {
        report(e != null ? e.getMessage() : null, false);
    }
}
