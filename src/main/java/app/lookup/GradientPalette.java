package app.lookup;

import android.text.TextUtils;

/** Matching and language helpers of the TMDB lookups. */
public final class GradientPalette {
    private GradientPalette() {
    }

    /**
     * A language tag as TMDB takes it ("fr-FR", "en"): trimmed, "_" written as "-"; null for a
     * blank tag, so TMDB falls back to its default language.
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language) || language.trim().isEmpty()) return null;
        return language.trim().replace('_', '-');
    }
}
