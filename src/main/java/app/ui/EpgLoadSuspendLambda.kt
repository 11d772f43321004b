/*
 * Runs an EpgRefreshCoroutine for the fragment and cursor state on the main dispatcher, suspending
 * until it finishes.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.ui.state.CursorState
import com.albevo.wave_iptv.EpgFragment

internal suspend fun epgLoad(fragment: EpgFragment, state: CursorState) {
    val mainDispatcher = Dispatchers.Main
    val refresh = EpgRefreshCoroutine(fragment, state, null)
    withContext(mainDispatcher, refresh)
}
