package app.ui

import com.albevo.wave_iptv.EpgFragment

/** Reloads the guide of the group shown, for the day shown. */
class EpgLoadTask(private val fragment: EpgFragment) {
    fun load() {
        if (!fragment.isAdded) return
        fragment.requestProgramGuide(fragment.selectedDate)
    }
}
