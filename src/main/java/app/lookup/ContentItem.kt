package app.lookup

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import util.SearchTextNormalizer

/**
 * One row of a content list (custom groups, search): the id and playlist of the source row, the
 * playlist's name, the display title and subtitle, the image, the type ("LIVE", "VOD", "SERIE"),
 * the entity itself and the name of its group.
 */
data class ContentItem(
    @JvmField val id: Int,
    @JvmField val playlistId: Long,
    @JvmField val playlistName: String?,
    @JvmField val title: String?,
    @JvmField val subtitle: String?,
    @JvmField val imageUrl: String?,
    @JvmField val type: String,
    @JvmField val original: Any?,
    @JvmField val groupName: String?
) {
    /** The playlist the row comes from; part of the item's key ("type:id@source"). */
    val source: Long get() = playlistId

    companion object {
        /**
         * True when the folded filter text occurs in the item's title, subtitle, group or
         * playlist name, or in the main text fields of its entity. An empty filter matches
         * everything.
         */
        @JvmStatic
        fun matchesFilter(item: ContentItem, filter: String): Boolean {
            val needle = SearchTextNormalizer.normalizeSearchText(filter)
            if (needle.isEmpty()) return true
            val own = sequenceOf(item.title, item.subtitle, item.groupName, item.playlistName)
            val extra = when (val o = item.original) {
                is FilmEntity -> sequenceOf(o.title, o.originalTitle, o.genre, o.groupName)
                is SerieEntity -> sequenceOf(o.title, o.originalTitle, o.genre, o.cast, o.director, o.plot)
                is ChaineTVEntity -> sequenceOf(o.name, o.customName, o.groupName)
                else -> emptySequence()
            }
            return (own + extra).filterNotNull()
                .any { SearchTextNormalizer.normalizeSearchText(it).contains(needle) }
        }
    }
}
