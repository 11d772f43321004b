package app.ui;

/**
 * A refused Xtream login: the message for the user and the technical detail for the log.
 */
public final class AuthException extends Exception {
    public final String userMessage;
    public final String technicalMessage;

    public AuthException(String userMessage, String technicalMessage) {
        super(userMessage);
        this.userMessage = userMessage;
        this.technicalMessage = technicalMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getTechnicalMessage() {
        return technicalMessage;
    }
}
