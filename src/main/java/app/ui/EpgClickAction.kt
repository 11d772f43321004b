/*
 * Click handler that the fragment dispatches by an integer action code for one view. Code 0
 * records the view as anchor, sets menu visibility from auto-focus, moves focus and opens playlist
 * management. Code 1 works out a preview stream URL, channel and name from current playback and
 * stores or clears them on the fragment. It then releases the preview player and opens settings.
 * Any other code clears the channel popup and refocuses the view.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.SettingsActivity

class EpgClickAction(private val action: Int, private val view: View, private val fragment: EpgFragment) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                fragment.anchorView2 = view
                fragment.isMenuVisible = fragment.autoFocusEnabled
                fragment.animateFocusTo(view.id)
                fragment.startActivity(Intent(fragment.requireContext(), PlaylistManagementActivity::class.java))
            }
            1 -> {
                // Without active playback there is nothing to preview, so every preview field is
                // cleared.
                if (!fragment.hasActivePlayback()) {
                    fragment.previewEnabled = false
                    fragment.previewUrl = null
                    fragment.previewChannel = null
                    fragment.previewName = null
                } else {
                    // Takes the first non-null result of EXTRACT_NAME over the sources, in the
                    // order currentProgram2, currentProgram, channelSelectionListener.
                    var str = sequenceOf(fragment.currentProgram2, fragment.currentProgram, fragment.channelSelectionListener)
                        .mapNotNull(SwitchLambda.EXTRACT_NAME)
                        .firstOrNull()
                    // Falls back to the current URL. A timeshift URL is mapped back to the stream
                    // URL of the channel with the same stream id, and a timeshift URL with no
                    // extractable id yields null.
                    if (str == null || str.isEmpty()) {
                        str = fragment.currentUrl
                        if (str != null) {
                            if (EpgFragment.isTimeshiftUrl(str)) {
                                val streamId = EpgFragment.extractStreamId(str)
                                if (streamId != null) {
                                    // Find the channel whose ids or stream URL match the timeshift stream id
                                    var found: Any? = null
                                    val iterator = fragment.channelState.channels.iterator()
                                    // Scans channels until one matches by streamId or alternateId,
                                    // or has a non-blank stream URL whose extracted id equals the
                                    // target; running out of channels sets found to null.
                                    do {
                                        if (!iterator.hasNext()) {
                                            found = null
                                            break
                                        }
                                        found = iterator.next()
                                        val entry = found as ChannelEntry
                                        if (entry.streamId == streamId || entry.alternateId == streamId) {
                                            break
                                        }
                                        val url = entry.streamUrl
                                    } while (url.isBlank() || EpgFragment.extractStreamId(url) != streamId)
                                    str = (found as ChannelEntry?)?.streamUrl
                                } else {
                                    str = null
                                }
                            }
                        }
                    }
                    if (str != null && str.isNotBlank()) {
                        var channel = fragment.currentProgram2
                        if (channel == null) {
                            channel = fragment.currentProgram
                            if (channel == null) {
                                channel = fragment.channelSelectionListener
                            }
                        }
                        // The name falls back to the cached last-selected channel id, and any
                        // exception from the cache leaves the name null.
                        var name = fragment.resolveChannelName(channel)
                        if (name == null) {
                            name = try {
                                ChannelCache.getLastSelectedChannelId()
                            } catch (e: Exception) {
                                null
                            }
                        }
                        fragment.previewEnabled = true
                        fragment.previewUrl = str
                        fragment.previewChannel = channel
                        fragment.previewName = name
                    } else {
                        fragment.previewEnabled = false
                        fragment.previewUrl = null
                        fragment.previewChannel = null
                        fragment.previewName = null
                    }
                }
                // The player is released and focus moved before settings opens, whichever branch
                // set the preview fields.
                fragment.releasePreviewPlayer()
                fragment.animateFocusTo(view.id)

                val id = view.id
                // -1 is View.NO_ID, so only a real view id is stored in menuAnimationDuration.
                if (id != -1) {
                    fragment.menuAnimationDuration = id
                }
                fragment.startActivity(Intent(fragment.requireContext(), SettingsActivity::class.java))
            }
            else -> {
                fragment.channelPopup = null
                view.requestFocus()
            }
        }
    }
}
