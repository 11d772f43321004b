package app.details;

/**
 * TMDB vote stats: the average and the vote count, both null when unknown.
 */
public final class Rating {
    public final Double average;
    public final Integer votes;

    public Rating(Double average, Integer votes) {
        this.average = average;
        this.votes = votes;
    }
}
