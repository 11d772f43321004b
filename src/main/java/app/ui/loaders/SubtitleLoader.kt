/*
 * Turns a subtitle search into a Media3 subtitle track: the provider returns a download link,
 * which becomes a SubRip configuration flagged as the default selection.
 */
package app.ui.loaders

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import app.ui.subtitles.SubtitleKind
import app.ui.subtitles.SubtitleProvider

/** Fetches an OpenSubtitles subtitle through the provider and turns it into a player subtitle track. */
object SubtitleLoader {

    @JvmStatic
    fun fetchSubtitle(context: Context, provider: SubtitleProvider, tmdbId: String?, kind: SubtitleKind, season: Int?, episode: Int?, label: String, languages: List<String>?): MediaItem.SubtitleConfiguration? {
        // A null or empty id ends the search before any request is made.
        if (tmdbId.isNullOrEmpty()) return null
        val wanted = languages ?: emptyList()
        // If the provider finds nothing, the result is null and the caller plays without a
        // subtitle.
        val url = provider.findSubtitleUrl(tmdbId, kind, season, episode, wanted) ?: return null
        // The track's language is the first wanted language, or null when none were given.
        return MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
            .setLanguage(wanted.firstOrNull())
            .setLabel(label)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
    }
}
