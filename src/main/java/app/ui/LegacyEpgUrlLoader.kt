package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/** Reads the playlist's own EPG URL (the one given with the playlist), "" when it has none. */
class LegacyEpgUrlLoader(
    private val fragment: EpgFragment,
    private val playlistId: Long
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String =
        fragment.playlistDao?.findById(playlistId)?.epgUrl ?: ""
}
