package app.lookup;

/**
 * Outcome of a playlist deletion: the playlist that became active instead, or -1 when the
 * selection did not change (or no playlist is left).
 */
public final class PlaylistDeleteResult {
    public final long nextActivePlaylistId;

    public PlaylistDeleteResult(long nextActivePlaylistId) {
        this.nextActivePlaylistId = nextActivePlaylistId;
    }
}
