package app.auth;

/**
 * Outcome of a PIN check. Callers switch on ordinal(): 1 not configured, 2 inactive,
 * 3 incorrect; NONE is the success value and ERROR any failure while checking.
 */
public enum PinResult {
    NONE,
    NOT_CONFIGURED,
    INACTIVE,
    INCORRECT,
    ERROR
}
