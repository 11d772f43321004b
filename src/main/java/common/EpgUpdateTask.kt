package common

import com.albevo.wave_iptv.EpgFragment
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * Refresh of the guide after an EPG update finished: the cached programmes are dropped, the day
 * that was shown is requested again, the group menu selection and the time position come back,
 * and the focus returns to the guide if it had it. A refresh for another session (sessionId no
 * longer the fragment's) does nothing.
 */
class EpgUpdateTask(
    private val fragment: EpgFragment,
    private val selectedGroupId: Long,
    private val shouldRestoreSelection: Boolean,
    private val adapterGroupId: Long?,
    private val selectionToRestore: LocalDate?,
    private val autoFocus: Boolean,
    private val scrollPosition: Long,
    private val hadFocusBeforeRefresh: Boolean,
    private val sessionId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded || fragment.cachedSessionId != sessionId) return
        fragment.clearEpgCacheCoalesced("epgUpdated")
        fragment.clearGroupChannelsCache("epgUpdated")
        if (selectedGroupId != -1L) fragment.selectedGroupId = selectedGroupId
        fragment.requestProgramGuide(selectionToRestore ?: fragment.selectedDate)
        if (shouldRestoreSelection && adapterGroupId != null) {
            fragment.channelAdapter?.selectGroupById(adapterGroupId)
        }
        if (autoFocus) {
            fragment.scrollToTime(app.ui.GuideUtils.widthBetween(fragment.programCache.startTime, scrollPosition).toLong())
        }
        if (hadFocusBeforeRefresh) fragment.restoreFocus()
    }
}
