package app.ui;

/**
 * Selection callback of the season tabs: told the position of the season row chosen.
 */
public interface EpisodeSelectionHandler extends EpisodeSelectionListener {

    void selectEpisode(int position);
}
