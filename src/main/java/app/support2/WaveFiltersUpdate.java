package app.support2;

/** Options of one My Wave build: requireMatch drops titles with no row in the user's playlists. */
public final class WaveFiltersUpdate {
    public final boolean requireMatch;

    public WaveFiltersUpdate(boolean requireMatch) {
        this.requireMatch = requireMatch;
    }

    public static WaveFiltersUpdate from(MatchFilter filter) {
        return new WaveFiltersUpdate(filter != null && filter.hideUnavailableAndCheckItems);
    }
}
