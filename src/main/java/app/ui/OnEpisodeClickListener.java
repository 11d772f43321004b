package app.ui;

import com.albevo.wave_iptv.EpisodeEntity;

/**
 * Receives a click on an episode row of the series details screen.
 */
public interface OnEpisodeClickListener {

    void onEpisodeClick(EpisodeEntity episode);
}
