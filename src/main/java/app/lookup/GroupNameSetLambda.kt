package app.lookup

import app.dao.SerieDaoImpl

class GroupNameSetLambda(
    private val httpCode: String?,
    private val wallpaperURI: SerieDaoImpl,
    private val streamName: Long
) {
    fun invoke() {
        // Null, empty or whitespace-only text becomes "", so deleteByType never receives null.
        val label = when {
            httpCode.isNullOrBlank() -> ""
            else -> httpCode
        }
        wallpaperURI.keysetName.deleteByType(streamName, label)
    }
}
