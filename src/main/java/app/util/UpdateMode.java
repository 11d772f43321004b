package app.util;

/**
 * Identifies which update pipeline currently holds the global lock.
 */
public enum UpdateMode {
    /** No update is running. */
    NONE,

    /** Automatic update. */
    AUTO,

    /** Manual update. */
    MANUAL
}
