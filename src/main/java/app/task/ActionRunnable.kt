package app.task

import android.util.Log
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.DirectUrlFragment
// Imports of the waiting kinds: com.albevo.wave_iptv.{AutoScrollTextView, ChannelVisibilityManagementFragment, EditPlaylistActivity},
// app.ui.{ChannelHistoryManager, ChannelNavigatorAdapter, EpgLoadTask2, ProgramFocusCheck}, ui.{ChannelHistoryManager_Holder, ChannelListUpdate}, app.util.AppUtils

/**
 * Runs one action chosen by taskKind. The payload must be the type that kind casts it to, or the
 * cast throws ClassCastException. Any kind not listed below, including negatives and values above
 * 28, is treated as a ProgramFocusCheck.
 */
class ActionRunnable(
    val payload: Any,
    val taskKind: Int
) : Runnable {

    override fun run() {
        when (taskKind) {
            // Kinds 0-21 (emoji font loading, WorkManager constraint tracking, job/activity/lifecycle internals, analytics, ads, Lottie, media session, AppIntro, App Check, Firestore, Installations, side sheet: library-internal members, no project caller) dropped, with loadEmojiMetadata.
            // Kind 22 waits for AutoScrollTextView (still excluded; no project code constructs this kind).
            // 22 -> {
            //     val tv = payload as AutoScrollTextView
            //     tv.startScrolling()
            // }
            // Kind 23 waits for ChannelHistoryManager (still excluded) and ui.ChannelHistoryManager_Holder (missing; no project code constructs this kind).
            // 23 -> {
            //     val provider = payload as ChannelHistoryManager_Holder
            //     val manager = provider.manager as ChannelHistoryManager
            //     if (manager.needsRefresh) {
            //         manager.refresh()
            //     }
            // }
            // Kind 24 waits for ChannelNavigatorAdapter and MultiFocusListener (still excluded): un-comment it with them.
            // 24 -> {
            //     val o = payload as ChannelNavigatorAdapter
            //     val view = o.focusView
            //     // With no focus view, the adapter counts as unfocused.
            //     if (view == null) {
            //         o.setFocused(false)
            //     } else {
            //         o.setFocused(view.hasFocus())
            //     }
            // }
            // Kind 25 waits for ChannelVisibilityManagementFragment (P04, still excluded) and ui.ChannelListUpdate (missing): un-comment it with them.
            // 25 -> {
            //     val frag = payload as ChannelVisibilityManagementFragment
            //     val channels = frag.channelRepository.getChannels(frag.categoryId)
            //     val dao = frag.favoriteDao
            //     // hasFav stays false when there is no dao, when either id is -1, or when the count
            //     // throws.
            //     var hasFav = false
            //     if (dao != null) {
            //         val playlistId = frag.playlistId
            //         if (playlistId != -1L) {
            //             val categoryId = frag.categoryId
            //             if (categoryId != -1L) {
            //                 try {
            //                     hasFav = dao.countFavorites(playlistId, categoryId) > 0
            //                 } catch (e: Exception) {
            //                 }
            //             }
            //         }
            //     }
            //     // Channels are fetched either way. The UI update is posted only while the fragment
            //     // is still added.
            //     if (frag.isAdded) {
            //         frag.requireActivity().runOnUiThread(
            //             ChannelListUpdate(
            //                 frag, hasFav, channels, 2
            //             )
            //         )
            //     }
            // }
            26 -> {
                val fragment = payload as DirectUrlFragment
                if (fragment.urlEditText.requestFocus()) {
                    Log.d("DirectUrlFragment", "RequestFocus successful for editTextDirectUrl")
                } else {
                    Log.w("DirectUrlFragment", "RequestFocus FAILED for editTextDirectUrl")
                }
            }
            // Kind 27 waits for EpgLoadTask2 (still excluded; no project code constructs this kind).
            // 27 -> {
            //     val loader = payload as EpgLoadTask2
            //     val context = loader.context
            //     val toast = AppUtils.makeToast(context, context.getString(R.string.toast_erreur_playlist), 0)
            //     toast.show()
            // }
            // Kind 28 waits for EditPlaylistActivity (P03, still excluded): un-comment it with that file.
            // 28 -> {
            //     val activity = payload as EditPlaylistActivity
            //     activity.editTextName.requestFocus()
            //     // Moves the caret to the end of any existing text.
            //     if (activity.editTextName.text != null) {
            //         val field = activity.editTextName
            //         field.setSelection(field.text!!.length)
            //     }
            // }
            // The last kind (29 and above) waits for ProgramFocusCheck (still excluded; firestore core c_2 constructs it): un-comment it with that file.
            // else -> {
            //     val checker = payload as ProgramFocusCheck
            //     checker.invoke()
            // }
            else -> {}
        }
    }
}
