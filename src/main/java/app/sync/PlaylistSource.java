package app.sync;

import android.text.TextUtils;

/**
 * Playlist queued by the remote-activation backend for this device: an M3U URL or Xtream
 * credentials, with an optional EPG URL. Absent fields are null.
 */
public final class PlaylistSource {
    public final String sourceType;
    public final String name;
    public final String m3uUrl;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String epgUrl;

    public PlaylistSource(String sourceType, String name, String m3uUrl, String serverUrl,
                          String username, String password, String epgUrl) {
        this.sourceType = sourceType;
        this.name = name;
        this.m3uUrl = m3uUrl;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
    }

    /** The playlist's own type wins; the job-level type is the fallback. */
    public static String pickSourceType(String playlistType, String jobType) {
        if (!TextUtils.isEmpty(playlistType) && !playlistType.trim().isEmpty()) {
            return playlistType.trim();
        }
        if (!TextUtils.isEmpty(jobType) && !jobType.trim().isEmpty()) {
            return jobType.trim();
        }
        return null;
    }

    /** Importable: an M3U URL, or a server URL with username and password. */
    public boolean isValid() {
        return !TextUtils.isEmpty(m3uUrl)
                || (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
    }
}
