package util

import java.text.Normalizer
import java.util.Locale

/**
 * Folds text for search matching: lower case, accents removed, runs of spaces collapsed.
 */
object SearchTextNormalizer {
    private val MARKS = Regex("\\p{M}+")
    private val SPACES = Regex("\\s+")

    @JvmStatic
    fun normalizeSearchText(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val decomposed = Normalizer.normalize(text, Normalizer.Form.NFD)
        return MARKS.replace(decomposed, "")
            .lowercase(Locale.ROOT)
            .replace(SPACES, " ")
            .trim()
    }
}

import app.util.TextNormalizer

/** Folds search text the way the search index stores it (accents removed, lower case, single spaces). */
object SearchTextNormalizer {
    @JvmStatic
    fun normalizeSearchText(text: String?): String = TextNormalizer.normalize(text)
}
