package data

import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity

/**
 * A film, series or channel as listed by the custom group library.
 */
data class ContentEntry(
    val id: Long,
    val playlistId: Long,
    val playlistName: String?,
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val type: String,
    val original: Any?,
    val groupName: String?
) {
    val originalTitle: String?
        get() = when (original) {
            is FilmEntity -> original.originalTitle
            is SerieEntity -> original.originalTitle
            else -> null
        }
}
