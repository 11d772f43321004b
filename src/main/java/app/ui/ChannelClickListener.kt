/*
 * Handles a click on an EPG channel row by finding a stream URL and starting playback for it. The
 * URL comes from streamUrl, then currentChannelName2, then currentUrl. If an external player is
 * stored, the listener tries that player first. Otherwise it either switches the active preview
 * through a player chooser or builds a VideoPlayerActivity_TV intent with program, channel, group
 * and account extras. Every failure goes through reportPlaybackFailure. Popups are dismissed on
 * every path except a successful external launch.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.util.AppUtils
import app.util.MultiHelper
import app.util.PlaybackDeviceQuirks
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import kotlin.jvm.internal.Ref

/**
 * The Ref arguments are mutable holders whose element values are read inside onClick, so updates
 * made after construction still reach the launched intent.
 */
class ChannelClickListener(
    private val streamUrl: Ref.ObjectRef<String?>,
    private val fragment: EpgFragment,
    private val channel: ProgramEntry?,
    private val playbackOffsetRef: Ref.LongRef,
    private val itemView: View,
    private val channelId: String?,
    private val channelIndexRef: Ref.IntRef,
    private val groupId: Int?,
    private val groupNameRef: Ref.ObjectRef<String?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Les popups sont fermés dans tous les cas, sauf après un lancement réussi du lecteur externe
        run launch@{
            try {
                var playUrl: String? = streamUrl.element

                if (playUrl == null) {
                    playUrl = fragment.currentChannelName2
                }

                if (playUrl == null) {
                    playUrl = fragment.currentUrl
                }

                // A null or empty URL after all three fallbacks ends the run block quietly, with
                // no toast, but popups are still dismissed below.
                if (playUrl == null || playUrl.isEmpty()) {
                    return@launch
                }

                // Null here means no external player component was saved under the two preference
                // keys, so the built-in flow is used directly.
                val storedExternalPlayer = AppUtils.loadComponentName(
                    fragment.requireContext(),
                    "pref_external_player_package",
                    "pref_external_player_activity"
                )

                if (storedExternalPlayer != null) {
                    // An exception from the launch is treated the same as a false result, so both
                    // lead to clearing the stored player.
                    val launched = try {
                        AppUtils.startBrowsableIntent(
                            fragment.requireActivity(),
                            storedExternalPlayer,
                            Uri.parse(playUrl),
                            "video/*"
                        )
                    } catch (_: Exception) {
                        false
                    }

                    if (launched) {
                        fragment.dismissPopups()
                        // A plain return leaves onClick itself, skipping the dismissPopups call at
                        // the end; dismissPopups is called here instead.
                        return
                    }

                    // Clearing both keys means the next click goes straight to internal playback.
                    // This click also falls through to internal playback right after the toast.
                    AppUtils.removePrefs(
                        fragment.requireContext(),
                        "pref_external_player_package",
                        "pref_external_player_activity"
                    )
                    AppUtils.makeToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.toast_external_player_unavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // A null preview player compares as not playing, because null == true is false.
                val isActuallyPlaying = fragment.previewPlayer?.isPlaying == true

                try {
                    if (isActuallyPlaying) {
                        // The callback runs later, outside this try, so its own runCatching is the
                        // only thing reporting errors from preparePlayerSwitch or playMedia.
                        AppUtils.launchPlayerChooserFragment(
                            fragment.requireActivity(),
                            {
                                // Failures while switching players are logged and shown
                                // to the user from the chooser callback.
                                runCatching {
                                    fragment.preparePlayerSwitch()
                                    fragment.playMedia(playUrl)
                                }.onFailure { reportPlaybackFailure(it) }
                            },
                            playUrl
                        )
                    } else {
                        // --- Logiciel de lecture standard sans vidéo active ---
                        val info = channel?.info as SimpleProgram?
                        val channelInfo = info?.channel
                        // -1 marks an unset id on the channel. For example, a channel userId of -1
                        // falls back to sessionManager.getActiveUserId().
                        val passiveUserId = channelInfo?.userId?.takeIf { it != -1L }
                            ?: fragment.sessionManager.getActiveUserId()
                        val passivePlaylistId = channelInfo?.playlistId?.takeIf { it != -1L }
                            ?: fragment.sessionManager.getActivePlaylistId()
                        // Any selectedGroupId of zero or below becomes -1L. For example, 0 gives
                        // -1, and 7 stays 7.
                        val playbackGroupId = fragment.selectedGroupId
                            .takeIf { it > 0 }
                            ?: -1L
                        val requestedGroupId = playbackGroupId
                        val requestedGroupIsCustom = fragment.contextLocked && playbackGroupId > 0L
                        // The fragment's group wins only in a locked custom context or when
                        // playbackOffsetRef holds -1. For example, with the context unlocked,
                        // offset 42 and selected group 7, the result is 42. With offset -1, the
                        // result is 7.
                        val actualGroupId = if (requestedGroupIsCustom || playbackOffsetRef.element == -1L) {
                            playbackGroupId
                        } else {
                            playbackOffsetRef.element
                        }
                        // Uses the group chosen above, not the requested one, together with the
                        // passive playlist id.
                        val groupPlaylistId = fragment.resolvePlaylistId(
                            actualGroupId,
                            passivePlaylistId
                        )
                        // When channelIndexRef is -1, groupId must be non-null, otherwise the
                        // throw is reported by the surrounding catch and no player opens.
                        val intent = Intent(fragment.requireContext(), VideoPlayerActivity_TV::class.java)
                            .putExtra("programTitle", channel?.title?.toString().orEmpty())
                            .putExtra("description", info?.description.orEmpty())
                            .putExtra("startTime", channel?.startTime ?: 0L)
                            .putExtra("endTime", channel?.endTime ?: 0L)
                            .putExtra("channelLogo", channel?.logoUrl)
                            .putExtra("videoUrl", playUrl)
                            .putExtra("channelName", itemView.findViewById<TextView>(R.id.channel_name)?.text ?: fragment.getString(R.string.text_chaine_inconnue))
                            .putExtra("filmName", channel?.title?.toString().orEmpty())
                            .putExtra("useExistingPlayer", false)
                            .putExtra("position", 0L)
                            .putExtra("channelId", channelId)
                            .putExtra("actualChannelId", if (channelIndexRef.element != -1) channelIndexRef.element else groupId!!)
                            .putExtra("actualGroupId", actualGroupId)
                            .putExtra("currentGroup", groupNameRef.element ?: fragment.currentGroupName)
                            .putExtra("isCustomGroupContext", requestedGroupIsCustom)
                            .putExtra("requestedGroupId", requestedGroupId)
                            .putExtra("requestedGroupIsCustom", requestedGroupIsCustom)
                            .putExtra("userId", passiveUserId)
                            .putExtra("playlistId", passivePlaylistId)
                            .putExtra("groupPlaylistId", groupPlaylistId)
                        val playbackContext = fragment.requireContext()
                        // True if the device quirk check asks for it, or if the
                        // force_surface_workaround preference is set. Any failure while reading or
                        // casting the preference store yields false.
                        val useSurfaceSwitchWorkaround = when {
                            PlaybackDeviceQuirks.shouldUseSnapshotFlow(playbackContext) -> true
                            else -> try {
                                (MultiHelper.getInstance(playbackContext).primary as android.content.SharedPreferences)
                                    .getBoolean("force_surface_workaround", false)
                            } catch (_: Exception) {
                                false
                            }
                        }
                        // The extra is only ever set to true. When the workaround is off, the key
                        // is left out rather than stored as false.
                        if (useSurfaceSwitchWorkaround) {
                            intent.putExtra("extraSurfaceSwitchWorkaroundActive", true)
                        }
                        AppUtils.launchPlayerChooser(fragment.requireActivity(), intent, playUrl)
                    }
                } catch (e: Exception) { reportPlaybackFailure(e) }
            } catch (e: Exception) { reportPlaybackFailure(e) }
        }

        // Reached after the run block finishes normally, after return@launch, or after a caught
        // exception.
        fragment.dismissPopups()
    }

    private fun reportPlaybackFailure(error: Throwable) {
        Log.e("ChannelClickListener", "Playback launch failed", error)
        // A detached fragment has no context, so the error is only logged and no toast is shown.
        val context = fragment.context ?: return
        AppUtils.makeToastFromResource(context, R.string.toast_erreur_lors_de_la_1, Toast.LENGTH_SHORT).show()
    }
}
