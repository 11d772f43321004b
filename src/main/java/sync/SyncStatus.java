package sync;

/**
 * Phase of a content update as the settings screens show it.
 */
public enum SyncStatus {
    IDLE, RUNNING, COMPLETED, ERROR
}
