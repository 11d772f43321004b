package app.work;

/** Names one download: its work id. */
public final class DownloadToken {
    public final String id;

    public DownloadToken(String id) {
        this.id = id;
    }
}
