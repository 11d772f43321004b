package app.auth;

/** The active user and playlist at one moment; -1 means none. */
public final class SessionSnapshot {
    public final long userId;
    public final long playlistId;

    public SessionSnapshot(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }

    /** A session is active when both a user and a playlist are set. */
    public boolean isActive() {
        return userId != -1L && playlistId != -1L;
    }
}
