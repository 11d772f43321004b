package app.media;

/** One "known for" entry of a person; kind 1 is a title that has a TMDB id and media type. */
public final class KnownForItem {
    public final int kind;

    public KnownForItem(int kind) {
        this.kind = kind;
    }
}
