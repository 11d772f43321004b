package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Loads one page of one section of the sectioned ("all") global search on a worker thread
 * (kind 0: the first load, which replaces the section's results; other kinds append a page).
 */
public final class SectionLoadRunnable implements Runnable {
    public final GlobalSearchActivity activity;
    public final long cancelSnapshot;
    public final long requestId;
    public final long userId;
    public final ArrayList<Long> playlistIds;
    public final String query;
    public final FilmKey section;
    public final int page;
    public final int kind;

    public SectionLoadRunnable(GlobalSearchActivity activity, long cancelSnapshot, long requestId, long userId,
                               ArrayList<Long> playlistIds, String query, FilmKey section, int page, int kind) {
        this.activity = activity;
        this.cancelSnapshot = cancelSnapshot;
        this.requestId = requestId;
        this.userId = userId;
        this.playlistIds = playlistIds;
        this.query = query;
        this.section = section;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.loadSectionPage(cancelSnapshot, requestId, userId, playlistIds, query, section, page, kind == 0);
    }
}
