package app.onboarding;

/** A URL or account that failed validation: reason is shown to the user, details are technical. */
public final class ValidationException extends Exception {
    public final String reason;
    public final String details;

    public ValidationException(String reason, String details) {
        super(reason);
        this.reason = reason;
        this.details = details;
    }
}
