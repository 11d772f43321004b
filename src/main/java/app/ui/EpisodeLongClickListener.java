package app.ui;

import android.view.View;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.ArrayList;

/**
 * Long press on the series details screen's start/resume button (kind 8): the episode opens in an
 * external player, the way a long press on an episode row does (LongClickDispatcher kind 2).
 */
public final class EpisodeLongClickListener implements View.OnLongClickListener {
    public final SerieDetailsActivity activity;
    public final EpisodeEntity episode;
    public final int kind;

    public EpisodeLongClickListener(SerieDetailsActivity activity, EpisodeEntity episode, int kind) {
        this.activity = activity;
        this.episode = episode;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (episode == null) return false;
        EpisodeAdapter adapter = activity.episodesRecyclerView != null
                && activity.episodesRecyclerView.getAdapter() instanceof EpisodeAdapter
                ? (EpisodeAdapter) activity.episodesRecyclerView.getAdapter()
                : new EpisodeAdapter(new ArrayList(), activity, null, null, null);
        return new LongClickDispatcher(adapter, episode, 2).onLongClick(view);
    }
}
