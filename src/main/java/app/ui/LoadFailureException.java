package app.ui;

/**
 * Exception carrying a message and an additional detail string.
 */
public final class LoadFailureException extends Exception {
    /** the error message (mirrors super message) */
    public final String message;
    /** additional detail */
    public final String detail;

    /**
     * The message goes both to super and to the field, so getMessage() and message return the same
     * string.
     */
    public LoadFailureException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }
}
