package app.util;

/**
 * Tells whether a URL carries Xtream Codes credentials (same rule as XtreamUrlParser).
 */
public final class XtreamUrlDetector {
    private XtreamUrlDetector() {
    }

    public static boolean looksLikeXtreamUrl(String url) {
        return XtreamUrlParser.looksLikeXtreamUrl(url);
    }
}
