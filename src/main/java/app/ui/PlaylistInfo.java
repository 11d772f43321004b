package app.ui;

/**
 * A playlist to load: name, type ("M3U" or "id" for Xtream), M3U URL and Xtream credentials.
 */
public final class PlaylistInfo {
    public final String name;
    public String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    /** User the playlist is imported for; -1 = the active user. */
    public long targetUserId = -1L;
    /** Group to open after the load; -1 = none. */
    public long groupId = -1L;

    public PlaylistInfo(String name, String type, String url, String serverUrl, String username, String password) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }
}
