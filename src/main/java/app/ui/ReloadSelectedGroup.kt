package app.ui

import com.albevo.wave_iptv.EpgFragment

/** Requests the guide of the selected group again for the day shown. */
suspend fun reloadSelectedGroupCoroutine(fragment: EpgFragment) {
    if (fragment.isAdded) {
        fragment.requestProgramGuide(fragment.selectedDate)
    }
}
