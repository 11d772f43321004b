/*
 * Failure kinds reported when verifying an access code, with UNKNOWN as the catch-all.
 */
package app.lookup;

public enum AccessCodeError {
    INVALID_FORMAT,
    NOT_FOUND,
    PERMISSION_DENIED,
    QUOTA_REACHED,
    EXPIRED,
    TOO_MANY_ATTEMPTS,
    UNKNOWN
}
