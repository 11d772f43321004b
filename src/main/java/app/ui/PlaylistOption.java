package app.ui;

/**
 * One entry of the playlist filter: either the "all playlists" choice (isAll, optionId -1) or a
 * single playlist with its display label.
 */
public final class PlaylistOption {
    public final String label;
    public final boolean isAll;
    public final long optionId;

    public PlaylistOption(String label, boolean isAll, long optionId) {
        this.label = label;
        this.isAll = isAll;
        this.optionId = optionId;
    }
}
