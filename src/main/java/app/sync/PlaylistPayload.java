package app.sync;

import java.util.ArrayList;

/**
 * One playlist of a cloud sync payload: its connection (type "id" or "M3U", server, credentials,
 * EPG URL), whether it is active, and its EPG sources (items), favourites and watch history.
 * latestUpdate is the newest updatedAt of its favourites and history, null when none is positive.
 */
public final class PlaylistPayload {
    public long playlistId;
    public String remoteUuid;
    public String name;
    public String type;
    public String serverUrl;
    public String username;
    public String password;
    public String epgUrl;
    public boolean active;
    public long lastUpdatedAt;
    public Long latestUpdate;
    public final ArrayList items = new ArrayList();
    public final ArrayList favorites = new ArrayList();
    public final ArrayList history = new ArrayList();
}
