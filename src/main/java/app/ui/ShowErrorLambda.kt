/*
 * Switches the EPG fragment to the error playback state, but only while the fragment is still
 * added.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

class ShowErrorLambda(private val fragment: EpgFragment) {

    operator fun invoke() {
        if (fragment.isAdded) {
            EpgFragment.applyPlaybackState(fragment, ErrorState.ERROR)
        }
    }
}
