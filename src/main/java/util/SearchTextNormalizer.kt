package util

import app.util.TextNormalizer

/** Folds search text the way the search index stores it (accents removed, lower case, single spaces). */
object SearchTextNormalizer {
    @JvmStatic
    fun normalizeSearchText(text: String?): String = TextNormalizer.normalize(text)
}
