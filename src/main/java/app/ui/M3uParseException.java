package app.ui;

/**
 * An M3U URL that cannot be loaded: message for the log and status, reason for the user.
 */
public final class M3uParseException extends Exception {
    public final String message;
    public final String reason;

    public M3uParseException(String message, String reason) {
        super(message);
        this.message = message;
        this.reason = reason;
    }
}
