package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.util.TextNormalizer;

import java.util.ArrayList;

/**
 * Runs the global search under one filter (not the sectioned "all" view): the request becomes the
 * engine's current one, then the first page is searched in the active playlist, or across every
 * playlist of the scope when "all playlists" is on. Pages reach the screen through the engine's
 * listener.
 */
public final class SearchRunnable implements Runnable {
    public static final int PAGE_SIZE = 40;

    public final GlobalSearchActivity activity;
    public final boolean allPlaylists;
    public final long requestId;
    public final long userId;
    public final ArrayList<Long> playlistIds;
    public final String query;
    public final String filter;
    public final String mode;

    public SearchRunnable(GlobalSearchActivity activity, boolean allPlaylists, long requestId, long userId,
                          ArrayList<Long> playlistIds, String query, String filter, String mode) {
        this.activity = activity;
        this.allPlaylists = allPlaylists;
        this.requestId = requestId;
        this.userId = userId;
        this.playlistIds = playlistIds;
        this.query = query;
        this.filter = filter;
        this.mode = mode;
    }

    @Override
    public void run() {
        TextNormalizer engine = activity.sectionLoader;
        if (engine == null || playlistIds == null || playlistIds.isEmpty()) return;
        engine.startRequest(requestId);
        String type = filter == null ? "all" : filter;
        if (allPlaylists && playlistIds.size() > 1) {
            engine.searchPlaylists(requestId, userId, playlistIds, type, query, 0, PAGE_SIZE, mode);
        } else {
            engine.search(requestId, userId, playlistIds.get(0), type, query, 0, PAGE_SIZE, mode, "all".equals(type));
        }
    }
}
