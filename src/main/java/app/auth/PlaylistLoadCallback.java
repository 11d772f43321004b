package app.auth;

/**
 * Receives the id found by a background lookup (for the parental check: the PIN id of the
 * profile, 0 or below when none is set), on the main thread.
 */
public interface PlaylistLoadCallback {
    void onPinResolved(long pinId);

    /** Same delivery, under the name the lookup task uses. */
    default void onPlaylistLoaded(long id) {
        onPinResolved(id);
    }
}
