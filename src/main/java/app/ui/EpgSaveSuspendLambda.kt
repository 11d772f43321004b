/*
 * Saves the fragment's group name, channels and selected group id to ChannelCache, marks the guide
 * loaded, then requests the guide for the date.
 */
package app.ui

import java.time.LocalDate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

internal suspend fun epgSave(
    fragment: EpgFragment,
    state: LocalDate,
    channels: List<*>
) {
    ChannelCache.setCurrentGroup(fragment.currentGroupName)
    @Suppress("UNCHECKED_CAST")
    ChannelCache.setChannels(channels as List<ChaineTVEntity>)
    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
    fragment.guideLoaded = true
    fragment.requestProgramGuide(state)
}
