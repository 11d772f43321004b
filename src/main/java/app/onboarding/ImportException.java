package app.onboarding;

/** An error thrown while importing a playlist, carrying a message and a detail text. */
public final class ImportException extends Exception {
    public final String message;
    public final String detail;

    /**
     * The message is kept in a field as well as passed to super.
     */
    public ImportException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }

    public final String getDetail() {
        return this.detail;
    }
}
