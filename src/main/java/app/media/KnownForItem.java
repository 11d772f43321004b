package app.media;

/** One "known for" entry of a person: a title that has a TMDB id and media type. */
public final class KnownForItem {
    public final int mediaId;
    public final String mediaType;
    public final String title;

    public KnownForItem(int mediaId, String mediaType, String title) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.title = title;
    }
}
