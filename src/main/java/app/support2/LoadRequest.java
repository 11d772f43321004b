package app.support2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One My Wave / "more info" entry: a TMDB title (id, texts, rating and artwork) together with the
 * local rows of the user's playlists that match it ({@link #entities}). mediaType tells movies
 * from series; available says at least one local row matched, checkable that the match is still
 * pending, requiresChoice that it is only a fuzzy one; multiple marks entries grouping several
 * sources, playlistId and typeId the playlist and type they were loaded for.
 */
public final class LoadRequest {
    public final String tmdbId;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final double rating;
    public final String posterUrl;
    public final String backdropUrl;
    public final String localPosterUrl;
    public final String localBackdropUrl;
    public final boolean available;
    public final boolean checkable;
    public final boolean requiresChoice;
    public final int mediaType;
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
        this.entities = entities == null ? Collections.emptyList() : (List<Object>) entities;
        this.multiple = multiple;
        this.playlistId = playlistId;
        this.typeId = typeId;
    }

    /** A single-source entry not tied to a playlist. */
    public LoadRequest(String tmdbId, String title, String overview, String releaseDate, double rating,
                       String posterUrl, String backdropUrl, String localPosterUrl, String localBackdropUrl,
                       boolean available, boolean checkable, boolean requiresChoice, int mediaType,
                       List<?> entities) {
        this(tmdbId, title, overview, releaseDate, rating, posterUrl, backdropUrl, localPosterUrl,
                localBackdropUrl, available, checkable, requiresChoice, mediaType, entities, false, 0L, 0L);
    }

    /** An entry built from local rows: neither pending nor fuzzy. */
    public LoadRequest(String tmdbId, String title, String overview, String releaseDate, double rating,
                       String posterUrl, String backdropUrl, String localPosterUrl, String localBackdropUrl,
                       boolean available, int mediaType, List<?> entities) {
        this(tmdbId, title, overview, releaseDate, rating, posterUrl, backdropUrl, localPosterUrl,
                localBackdropUrl, available, false, false, mediaType, entities);
    }

    /**
     * Identity of the entry across reloads: the media type and the trimmed TMDB id, or the title and
     * release date when there is no id.
     */
    public String key() {
        String id = tmdbId == null ? "" : tmdbId.trim();
        if (!id.isEmpty()) return mediaType + "|" + id;
        return mediaType + "|" + (TextUtils.isEmpty(title) ? "" : title.trim()) + "|"
                + (TextUtils.isEmpty(releaseDate) ? "" : releaseDate.trim());
    }

    public String getKey() {
        return key();
    }

    /**
     * TMDB page of the entry (movie or tv after mediaType, 2 = tv), or null when it has no TMDB id:
     * trailer and details lookups need the id.
     */
    public String getUrl() {
        String id = tmdbId == null ? "" : tmdbId.trim();
        if (id.isEmpty()) return null;
        return "https://www.themoviedb.org/" + (mediaType == 2 ? "tv" : "movie") + "/" + id;
    }
}
