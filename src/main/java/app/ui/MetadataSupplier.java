/*
 * Holds the four lookup arguments so TmdbApi.fetchMovieDetails runs on whichever thread calls get,
 * with its result returned untyped.
 */
package app.ui;

import java.util.function.Supplier;

import app.tmdb.TmdbApi;

/**
 * Reads one film's TMDB details off the main thread (a FilmDetailsUpdate, empty on failure).
 */
public final class MetadataSupplier implements Supplier {

    public final String tmdbId;
    public final String language;
    public final String imageLanguages;
    public final String languageTag;

    public MetadataSupplier(String tmdbId, String language, String imageLanguages, String languageTag) {
        this.tmdbId = tmdbId;
        this.language = language;
        this.imageLanguages = imageLanguages;
        this.languageTag = languageTag;
    }

    @Override
    public final Object get() {
        // Every get call fetches again; nothing is cached in this object.
        return TmdbApi.fetchMovieDetails(tmdbId, language, imageLanguages, languageTag);
    }
}
