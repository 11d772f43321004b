package app.support2;

import java.util.Collections;
import java.util.List;

/**
 * One My Wave entry: a TMDB title with its artwork and the local films or series it matched.
 * Immutable; MyWaveFragment.mergeEntries builds a new entry from two.
 */
public final class LoadRequest {
    public final String tmdbId;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final double rating;
    public final String posterUrl;
    public final String backdropUrl;
    /** Artwork of the matched local item, used when TMDB has none. */
    public final String localPosterUrl;
    public final String localBackdropUrl;
    /** True when at least one local film or series matched. */
    public final boolean available;
    /** True while the local match is still being looked up. */
    public final boolean checkable;
    /** True when the match is not exact, so the user picks among the entities. */
    public final boolean requiresChoice;
    /** 1 film, 2 series. */
    public final int mediaType;
    /** The matched local FilmEntity / SerieEntity rows. */
    public final List<Object> entities;
    public final boolean multiple;
    public final long playlistId;
    public final long typeId;

    @SuppressWarnings("unchecked")
    public LoadRequest(String tmdbId, String title, String overview, String releaseDate, double rating,
                       String posterUrl, String backdropUrl, String localPosterUrl, String localBackdropUrl,
                       boolean available, boolean checkable, boolean requiresChoice, int mediaType,
                       List<?> entities, boolean multiple, long playlistId, long typeId) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.posterUrl = posterUrl;
        this.backdropUrl = backdropUrl;
        this.localPosterUrl = localPosterUrl;
        this.localBackdropUrl = localBackdropUrl;
        this.available = available;
        this.checkable = checkable;
        this.requiresChoice = requiresChoice;
        this.mediaType = mediaType;
        this.entities = entities != null ? (List<Object>) entities : Collections.emptyList();
        this.multiple = multiple;
        this.playlistId = playlistId;
        this.typeId = typeId;
    }

    /** An entry not tied to a playlist or type yet. */
    public LoadRequest(String tmdbId, String title, String overview, String releaseDate, double rating,
                       String posterUrl, String backdropUrl, String localPosterUrl, String localBackdropUrl,
                       boolean available, boolean checkable, boolean requiresChoice, int mediaType,
                       List<?> entities) {
        this(tmdbId, title, overview, releaseDate, rating, posterUrl, backdropUrl, localPosterUrl,
                localBackdropUrl, available, checkable, requiresChoice, mediaType, entities, false, 0L, 0L);
    }

    /** An entry whose local match is settled and exact. */
    public LoadRequest(String tmdbId, String title, String overview, String releaseDate, double rating,
                       String posterUrl, String backdropUrl, String localPosterUrl, String localBackdropUrl,
                       boolean available, int mediaType, List<?> entities) {
        this(tmdbId, title, overview, releaseDate, rating, posterUrl, backdropUrl, localPosterUrl,
                localBackdropUrl, available, false, false, mediaType, entities, false, 0L, 0L);
    }

    /** Identity of the entry across reloads: its type and trimmed TMDB id ("1:550"). */
    public String key() {
        return mediaType + ":" + (tmdbId == null ? "" : tmdbId.trim());
    }

    @Override
    public String toString() {
        return title == null ? "" : title;
    }
}
