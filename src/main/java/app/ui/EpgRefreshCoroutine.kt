package app.ui

import com.albevo.wave_iptv.EpgFragment
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/** Main-thread step of a guide load: requests the guide for the day state once the fragment is still there. */
class EpgRefreshCoroutine(
    private val fragment: EpgFragment,
    private val state: LocalDate,
    private val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.isAdded && !fragment.isDetached) {
            fragment.requestProgramGuide(state)
        }
    }
}
