package app.ui;

/** Holds the listener (the series screen) that episode rows report their clicks to. */
public final class EpisodeAdapterHolder {
    public Object episodeListener;

    public EpisodeAdapterHolder(Object episodeListener) {
        this.episodeListener = episodeListener;
    }
}
