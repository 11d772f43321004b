package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Series details screen steps carrying an id. Kind 0 (background): the external ratings of the
 * series are fetched (SerieExternalIdsTask mode 0), then the ratings row is redrawn. Kind 1
 * (after the player returned): the episode list scrolls to the episode that was watched.
 */
public final class StringTaskRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final String id;
    public final int kind;

    public StringTaskRunnable(SerieDetailsActivity activity, String id, int kind) {
        this.activity = activity;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        SerieDetailsActivity a = activity;
        if (kind == 0) {
            // The id is a TMDB id: SerieExternalIdsTask resolves its IMDb id, fetches the ratings
            // for it, posts them to the screen and clears the in-flight flag.
            new SerieExternalIdsTask(a, id, 0).run();
            return;
        }
        if (a.episodesRecyclerView != null && a.episodesRecyclerView.getAdapter() instanceof EpisodeAdapter) {
            int position = ((EpisodeAdapter) a.episodesRecyclerView.getAdapter()).findPosition(id);
            if (position >= 0) a.scrollEpisodesToPosition(position);
        }
    }
}
