package app.ui;

/**
 * Marker type of the season tabs' selection callback (EpisodeListAdapter.callback).
 */
public interface EpisodeSelectionListener {
}
