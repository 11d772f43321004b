package app.ui;

/** A row of pictures whose images load through an episode adapter's image loading. */
public final class ImageRowAdapter {
    public final EpisodeAdapter imageLoader;

    public ImageRowAdapter(EpisodeAdapter imageLoader) {
        this.imageLoader = imageLoader;
    }
}
