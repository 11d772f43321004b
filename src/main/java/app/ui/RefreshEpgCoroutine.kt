/*
 * Refreshes the EPG by reloading the active group, and nothing else.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

suspend fun EpgFragment.refreshEpgCoroutine() {
  reloadActiveGroup()
}
