package app.ui;

/**
 * A favourite changed: the film, series or channel id and its new state. mediaId and isFavorite
 * carry the same values under the names the films screen reads.
 */
public class SeriesFavoriteEvent {
    public final int id;
    public final boolean favorite;
    public final int mediaId;
    public final boolean isFavorite;

    public SeriesFavoriteEvent(int id, boolean favorite) {
        this.id = id;
        this.favorite = favorite;
        this.mediaId = id;
        this.isFavorite = favorite;
    }
}
