/*
 * Immutable value holder: the constructor sets all six final fields once, and ActorResultConsumer
 * reads them to fill the actor page.
 */
package app.tmdb;

/**
 * An actor's TMDB details (/person/id); every field may be null.
 */
public final class TmdbPersonDetails {
    public final String name;
    public final String biography;
    public final String birthday;
    public final String profileUrl;
    /**
     * Boxed so that a missing popularity stays null and its row is hidden, not shown as 0.0.
     */
    public final Double popularity;
    public final String alsoKnownAs;

    public TmdbPersonDetails(String name, String biography, String birthday, String profileUrl, Double popularity, String alsoKnownAs) {
        this.name = name;
        this.biography = biography;
        this.birthday = birthday;
        this.profileUrl = profileUrl;
        this.popularity = popularity;
        this.alsoKnownAs = alsoKnownAs;
    }
}
