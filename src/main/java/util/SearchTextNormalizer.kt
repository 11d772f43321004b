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
