package app.ui

import app.ui.state.CursorState
import com.albevo.wave_iptv.EpgFragment

internal suspend fun epgSave(
    fragment: EpgFragment,
    state: CursorState,
    channels: List<*>
) {
    // Group, channels and selected id are cached before the guide is marked loaded and requested.
    ChannelCache.setCurrentGroup(fragment.currentGroupName)
    ChannelCache.setChannels(channels)
    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
    fragment.guideLoaded = true
    fragment.requestProgramGuide(state)
}
