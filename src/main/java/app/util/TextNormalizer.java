package app.util;

import java.text.Normalizer;
import java.util.Locale;

/** Search text: lower case, accents removed, so "Été" and "ete" index and match alike. */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /** Null gives "", so the result can always be bound to a statement. */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{Mn}+", "").toLowerCase(Locale.ROOT);
    }
}
