package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Next page of one section of the sectioned global search, queued by a section row scrolled near
 * its end (scroll listener kind 7). Runs the same load as SectionLoadRunnable.
 */
public final class SectionLoadTask implements Runnable {
    public final SectionLoadRunnable load;

    public SectionLoadTask(GlobalSearchActivity activity, long generation, long searchId, long userId,
                           ArrayList<Long> playlistIds, String query, FilmKey key, int offset, int kind) {
        this.load = new SectionLoadRunnable(activity, generation, searchId, userId, playlistIds, query, key, offset, kind);
    }

    @Override
    public void run() {
        load.run();
    }
}
