package app.tmdb;

/**
 * What TMDB tells about one film (/movie/id with videos, credits and images). Text fields are
 * null when TMDB has nothing; rating and duration (minutes) are null when unknown.
 */
public final class FilmDetailsUpdate {
    public String overview;
    public String plot;
    public String genre;
    public String releaseDate;
    public Double rating;
    public double voteAverage;
    public String director;
    public String cast;
    public String country;
    public Integer duration;
    public String trailerKey;
    public String logoUrl;
    public String backdropPath;
}
