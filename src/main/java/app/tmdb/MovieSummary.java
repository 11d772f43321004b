package app.tmdb;

/** One title of a TMDB list (trending, popular, similar ...): id, texts, artwork paths and vote average. */
public final class MovieSummary {
    public final int id;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final String posterPath;
    public final String backdropPath;
    public final double voteAverage;

    public MovieSummary(int id, String title, String overview, String releaseDate, String posterPath,
                        String backdropPath, double voteAverage) {
        this.id = id;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.voteAverage = voteAverage;
    }
}
