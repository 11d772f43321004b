/*
 * Runs one small deferred action picked by taskKind, casting payload to the type that kind expects
 * and calling into it. Most kinds touch the UI: restarting a text scroll, setting focus or cursor,
 * syncing an adapter's focus state, or showing an error toast. Kind 25 gathers channel and
 * favourite data, then posts a ChannelListUpdate through runOnUiThread. A payload that doesn't
 * match its kind's type throws ClassCastException.
 */
package app.task

import android.util.Log
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.DirectUrlFragment
import com.albevo.wave_iptv.AutoScrollTextView
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import app.ui.ChannelHistoryManager
import ui.ChannelHistoryManager_Holder
import ui.ChannelListUpdate
import app.ui.ChannelNavigatorAdapter
import app.ui.EpgLoadTask2
import app.ui.ProgramFocusCheck
import app.util.AppUtils

/**
 * payload is typed Any because its real type depends on taskKind; the pair must be built together.
 */
class ActionRunnable(
    val payload: Any,
    val taskKind: Int
) : Runnable {

    override fun run() {
        when (taskKind) {
            // Kinds 0-21 (emoji font loading, WorkManager constraint tracking, job/activity/lifecycle internals, analytics, ads, Lottie, media session, AppIntro, App Check, Firestore, Installations, side sheet: library-internal members, no project caller) dropped, with loadEmojiMetadata.
            22 -> {
                val tv = payload as AutoScrollTextView
                tv.restartScroll()
            }
            23 -> {
                val provider = payload as ChannelHistoryManager_Holder
                val manager = provider.manager as ChannelHistoryManager
                if (manager.needsRefresh) {
                    manager.refresh()
                }
            }
            24 -> {
                val o = payload as ChannelNavigatorAdapter
                val view = o.recyclerView
                // With no list attached, the adapter counts as unfocused.
                if (view == null) {
                    o.setFocusState(false)
                } else {
                    o.setFocusState(view.hasFocus())
                }
            }
            25 -> {
                val frag = payload as ChannelVisibilityManagementFragment
                // The channel list is read before the favourite check, so it is passed on even
                // when no favourite count is possible.
                val channels = frag.channelRepository.getChannels(frag.chosenGroupId)
                val dao = frag.favoriteDao
                // Stays false unless a DAO exists, both IDs differ from the -1 "none" value and
                // the count is above zero. For example, playlistId 5 and chosenGroupId -1 skip the
                // query. A query that throws also leaves it false.
                var hasFav = false
                if (dao != null) {
                    val playlistId = frag.playlistId
                    if (playlistId != -1L) {
                        val categoryId = frag.chosenGroupId
                        if (categoryId != -1L) {
                            try {
                                hasFav = dao.countFavorites(playlistId, categoryId) > 0
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // requireActivity throws when the fragment is detached, so the update is skipped
                // once the fragment is no longer added.
                if (frag.isAdded) {
                    frag.requireActivity().runOnUiThread(
                        ChannelListUpdate(
                            frag, hasFav, channels, 2
                        )
                    )
                }
            }
            26 -> {
                val fragment = payload as DirectUrlFragment
                // Only logs whether the focus request succeeded; nothing else depends on the
                // result.
                if (fragment.urlEditText.requestFocus()) {
                    Log.d("DirectUrlFragment", "RequestFocus successful for editTextDirectUrl")
                } else {
                    Log.w("DirectUrlFragment", "RequestFocus FAILED for editTextDirectUrl")
                }
            }
            27 -> {
                val loader = payload as EpgLoadTask2
                val context = loader.activity
                val toast = AppUtils.makeToast(context, context.getString(R.string.toast_erreur_playlist), 0)
                toast.show()
            }
            28 -> {
                val activity = payload as EditPlaylistActivity
                activity.nameInput.requestFocus()
                // Moves the cursor to the end of the text after focusing, so for "News" (length 4)
                // typing continues after the last character.
                if (activity.nameInput.text != null) {
                    val field = activity.nameInput
                    field.setSelection(field.text!!.length)
                }
            }
            else -> {
                // Every kind not matched above, including any outside 22–28, expects a
                // ProgramFocusCheck payload.
                val checker = payload as ProgramFocusCheck
                checker.invoke()
            }
        }
    }
}
