/*
 * Immutable result of recoverSessionIfPossible: the recovery's restored and hasPlaylists flags,
 * plus hasLocalData, true when any playlist or user row exists.
 */
package app.auth;

/** Outcome of SessionManager.recoverSessionIfPossible. */
public final class SessionRestoreResult {
    public final boolean autoRestored;
    public final boolean hasPlaylists;
    public final boolean hasLocalData;

    public SessionRestoreResult(boolean autoRestored, boolean hasPlaylists, boolean hasLocalData) {
        this.autoRestored = autoRestored;
        this.hasPlaylists = hasPlaylists;
        this.hasLocalData = hasLocalData;
    }
}
