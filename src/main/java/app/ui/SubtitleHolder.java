package app.ui;

/** Holds the film player's listener whose activity applies the subtitle actions of the dialog. */
public final class SubtitleHolder {
    public final VideoPlayerHolder controller;

    public SubtitleHolder(VideoPlayerHolder controller) {
        this.controller = controller;
    }
}
