package app.iptv.update;

/**
 * Which catalogues one M3U update writes: live channels, films, series (with their episodes).
 */
public final class ChangeSelection {
    public final boolean films;
    public final boolean series;
    public final boolean channels;

    public ChangeSelection(boolean films, boolean series, boolean channels) {
        this.films = films;
        this.series = series;
        this.channels = channels;
    }
}
