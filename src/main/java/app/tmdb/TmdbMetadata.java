package app.tmdb;

/** TMDB metadata of one title, kept as its JSON text. */
public final class TmdbMetadata {
    public String content;

    public TmdbMetadata(String content) {
        this.content = content;
    }
}
