/*
 * Wraps one of several guide UI steps, chosen by actionId, in a no-argument function object so it
 * can be passed as a callback and run later. Most ids act on the fragment and return Unit. Ids 12
 * and 13, and any unlisted id, return the host activity's ViewModel store, default creation extras
 * or default factory instead. Closing ids build a new instance with a follow-up id and pass it to
 * closeMenuThen, which chains that step after the menu.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgFragmentAction(
    private val fragment: EpgFragment,
    private val actionId: Int,
) : () -> Any {
    override fun invoke(): Any {
        val b = fragment
        when (actionId) {
            0 -> {
                b.requestMenuFocus()
            }
            // Does nothing while isTransitioning is true; otherwise closes the menu with id 0 as
            // the follow-up, which then requests menu focus.
            1 ->             if (!EpgFragment.isTransitioning(b)) {
                b.closeMenuThen(EpgFragmentAction(b, 0))
            }

            2 -> {
                b.requestMenuFocus()
            }
            3 -> {
                b.releasePreviewPlayer()
            }
            4 ->             m_2.p(b, R.string.toast_group_locked_press_ok, b.requireContext(), 0)
            5 ->             if (!EpgFragment.isTransitioning(b)) {
                b.requestMenuFocus()
                b.onFragmentReady()
            }

            6 -> {
                // Uses the held menu view first and looks it up by id only when that is null; if
                // the fragment has no view either, nothing gets focus.
                val clickable = b.chainesMenuView ?:
                    b.view?.findViewById<View>(R.id.menuChainesClickable)
                clickable?.requestFocus()
            }
            7 -> {
                b.requestMenuFocus()
            }
            8 ->             if (!EpgFragment.isTransitioning(b)) {
                b.closeMenuThen(EpgFragmentAction(b, 7))
            }

            9 -> {
                b.requestMenuFocus()
            }
            10 ->             if (!EpgFragment.isTransitioning(b)) {
                b.closeMenuThen(EpgFragmentAction(b, 9))
            }

            11 -> {
                val activeUserId = b.sessionManager.activeUserId
                // -1 means there is no active user, so a toast replaces the load. Any other id
                // loads the profile on the IO dispatcher in the view lifecycle scope, which
                // cancels it when the view is destroyed.
                if (activeUserId == -1L) {
                    AppUtils.makeToastFromResource(
                        b.requireContext(),
                        R.string.toast_erreur_de_session_utilisateur,
                        0,
                    )
                    .show()
                } else {
                    b.viewLifecycleOwner.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = loadProfileBlock(b, activeUserId),
                    )
                }
            }
            12 -> return b.requireActivity().viewModelStore
            13 -> return b.requireActivity().defaultViewModelCreationExtras
            else -> return b.requireActivity().defaultViewModelProviderFactory
        }
        return Unit
    }
}
