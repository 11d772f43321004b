/*
 * Trigger kinds that PendingSyncState collects in its EnumSet.
 */
package app.sync;

public enum SyncTrigger {
    GENERAL,
    PLAYBACK_PROGRESS,
    PLAYBACK_END,
    HISTORY
}
