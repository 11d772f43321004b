package json;

import android.util.Log;

/** Log-line helpers. */
public final class JsonFieldUtils {
    private JsonFieldUtils() {
    }

    /** Appends the value to the message and logs it at debug level. */
    public static void appendAndLog(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }

    /** Logs prefix then value at debug level. */
    public static void logWithValue(long value, String prefix, String tag) {
        Log.d(tag, prefix + value);
    }

    /** EPG list card size name stored for 1 (small), 2 (normal) and 3 (large). */
    public static String toCardSize(int size) {
        if (size == 1) return "small";
        if (size == 3) return "large";
        return "normal";
    }

    private static final String[] TEXT_STYLES = {"default", "modern_sans", "modern_medium", "condensed", "premium_black",
            "clean_light", "elegant_serif", "tech_mono", "small_caps", "rounded_casual"};

    /** Stored name of navigator text style 1..10; "default" for any other number. */
    public static String nameOf(int style) {
        return style >= 1 && style <= TEXT_STYLES.length ? TEXT_STYLES[style - 1] : TEXT_STYLES[0];
    }

    /** Size name as a level: small 0, normal 1 (also unknown names), large 2, very_large 3. */
    public static int parseSizeLevel(String size) {
        if ("small".equals(size)) return 0;
        if ("large".equals(size)) return 2;
        if ("very_large".equals(size)) return 3;
        return 1;
    }

    /** Text scale of a size level. */
    public static float scaleFactor(int level) {
        switch (level) {
            case 0:
                return 0.85f;
            case 2:
                return 1.15f;
            case 3:
                return 1.3f;
            default:
                return 1f;
        }
    }

    /** TMDB media path of a content type: 2 series "tv", anything else "movie". */
    public static String mediaPrefix(int type) {
        return type == 2 ? "tv" : "movie";
    }
}
