package validation;

/**
 * Outcome of UrlValidationUtils.validate: the cleaned URL, its type (1 = Xtream Codes,
 * 2 = M3U playlist), or the error text to show.
 */
public final class UrlCheckResult {
    public final Object cleanedUrl;
    public final Object error;
    public final int urlType;
    public final boolean valid;

    public UrlCheckResult(Object cleanedUrl, Object error, int urlType, boolean valid) {
        this.cleanedUrl = cleanedUrl;
        this.error = error;
        this.urlType = urlType;
        this.valid = valid;
    }
}
