package app.tmdb;

/**
 * What TMDB tells about one series (/tv/id with videos): texts, first air date, artwork paths,
 * vote average and the first YouTube trailer. Fields are null (0 for the vote) when unknown.
 */
public final class MetadataDetails {
    public String overview;
    public String releaseDate;
    public String genre;
    public String backdropPath;
    public double voteAverage;
    public String trailerKey;
    /** Main cast and director names, when the reply carries the credits (null otherwise). */
    /** First cast names, comma separated, or null. */
    public String cast;
    /** Director (for series: the creators, TMDB has no director for series), or null. */
    public String director;
    /** Logo in the preferred image languages, or null. */
    public String logoUrl;
    /** Full backdrop URL (original size), or null. */
    public String backdropUrl;
    /** The vote average, null when TMDB gives none. */
    public Double rating;
    /** Genre names, comma separated, or null. */
    public String genres;
    /** The overview (same text as overview). */
    public String plot;
}
