/*
 * Asks the fragment to request its program guide for the given date.
 */
package app.ui

import java.time.LocalDate
import com.albevo.wave_iptv.EpgFragment

class EpgRefreshCoroutine2(
    private val fragment: EpgFragment,
    private val nowDate: LocalDate,
) {
    suspend fun invoke() {
        fragment.requestProgramGuide(nowDate)
    }
}
