/*
 * Forwards run() to the fragment's refresh(), doing nothing else.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

class FragmentRefresher(
    private val fragment: EpgFragment
) {
    fun run() {
        fragment.refresh()
    }
}
