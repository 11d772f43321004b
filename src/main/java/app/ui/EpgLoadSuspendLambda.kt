package app.ui

import app.ui.state.CursorState
import com.albevo.wave_iptv.EpgFragment

internal suspend fun epgLoad(fragment: EpgFragment, state: CursorState) {
    val mainDispatcher = jd.p_2.a
    // Builds EpgRefreshCoroutine for this fragment and cursor state, then hands it to ed.i0_2.o.
    val refresh = EpgRefreshCoroutine(fragment, state, null)
    ed.i0_2.o(mainDispatcher, refresh)
}
