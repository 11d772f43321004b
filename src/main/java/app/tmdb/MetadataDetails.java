package app.tmdb;

/**
 * What TMDB tells about one series (/tv/id with videos): texts, first air date, artwork paths,
 * vote average and the first YouTube trailer. Fields are null (0 for the vote) when unknown.
 */
public final class MetadataDetails {
    public String overview;
    public String releaseDate;
    public String genre;
    public String posterPath;
    public String backdropPath;
    public double voteAverage;
    public String trailerKey;
    /** Main cast and director names, when the reply carries the credits (null otherwise). */
    public String cast;
    public String director;
    /** Logo in the preferred image languages, or null. */
    public String logoUrl;
}
