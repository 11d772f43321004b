package workmodel;

/** A finished piece of work: value is its work id. */
public final class DownloadResult {
    public final String value;

    public DownloadResult(String value) {
        this.value = value;
    }
}
