package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Search text folding: accents removed, lower case, runs of spaces collapsed. The search index
 * stores and queries text in this form.
 */
public final class TextNormalizer {
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");
    private static final Pattern SPACES = Pattern.compile("\\s+");

    private TextNormalizer() {
    }

    /**
     * Null gives "". Example: "  Amélie  Poulain " gives "amelie poulain".
     */
    @NonNull
    public static String normalize(@Nullable String text) {
        if (text == null || text.isEmpty()) return "";
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        String folded = COMBINING_MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
        return SPACES.matcher(folded).replaceAll(" ").trim();
    }

    /**
     * How well a film's title matches a search keyword: 3 equal, 2 starts with it, 1 contains it,
     * 0 no match; one more when the film is in the given category.
     */
    public static int matchScore(com.albevo.wave_iptv.FilmEntity film, String keyword, String category) {
        if (film == null) return 0;
        String key = normalize(keyword);
        if (key.isEmpty()) return 0;
        String title = normalize(film.name != null ? film.name : film.title);
        int score = title.equals(key) ? 3 : title.startsWith(key) ? 2 : title.contains(key) ? 1 : 0;
        if (score > 0 && category != null && category.equalsIgnoreCase(film.groupName)) {
            score++;
        }
        return score;
    }
}
