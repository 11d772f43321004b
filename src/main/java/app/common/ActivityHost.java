package app.common;

/**
 * Kind 23: the external ratings of one title (IMDb, Rotten Tomatoes, Metacritic), each a
 * display value or null.
 */
public final class ActivityHost {

    public final int kind;
    public final Object imdb;
    public final Object rotten;
    public final Object metacritic;

    public ActivityHost(Object imdb, Object rotten, Object metacritic, int kind) {
        this.kind = kind;
        this.imdb = imdb;
        this.rotten = rotten;
        this.metacritic = metacritic;
    }
}
