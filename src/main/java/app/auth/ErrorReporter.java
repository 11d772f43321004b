package app.auth;

/** Outcome of a profile PIN save: success, or the failure with its message (may be null). */
public interface ErrorReporter {
    void report(String message, boolean success);
}
