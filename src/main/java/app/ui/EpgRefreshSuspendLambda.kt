/*
 * Suspending wrapper that asks the fragment to reload its guide.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

internal suspend fun refreshGuide(fragment: EpgFragment) {
    fragment.reloadGuide()
}
