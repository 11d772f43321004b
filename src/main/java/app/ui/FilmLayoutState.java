package app.ui;

/**
 * What changed after new film data was applied: the cover URL and/or the background URL, so
 * unchanged images are not loaded again.
 */
public final class FilmLayoutState {

    public final boolean coverChanged;
    public final boolean backgroundChanged;

    public FilmLayoutState(boolean coverChanged, boolean backgroundChanged) {
        this.coverChanged = coverChanged;
        this.backgroundChanged = backgroundChanged;
    }

    /** The cover or the background changed, so the screen's images are drawn again. */
    public boolean getNeedsUpdate() {
        return coverChanged || backgroundChanged;
    }
}
