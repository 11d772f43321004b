/*
 * Immutable triple returned by SessionManager.recoverSession: whether a session was restored,
 * whether any playlist exists, and whether checking failed.
 */
package app.auth;

/** Outcome of SessionManager.recoverSession. */
public final class RecoveryResult {
    public final boolean restored;
    public final boolean hasPlaylists;
    public final boolean error;

    public RecoveryResult(boolean restored, boolean hasPlaylists, boolean error) {
        this.restored = restored;
        this.hasPlaylists = hasPlaylists;
        this.error = error;
    }
}
