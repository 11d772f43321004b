/*
 * Each action reads and changes fragment state, such as pending focus, view mode, the drawer and
 * the program cache, and several actions check that state again when they run. Action 2 is a chain
 * of focus fallbacks. Other actions restore focus or grid state, hide the loading bar, or scroll
 * to the current time or to the selected channel. Any id outside 0 to 10 refreshes the group
 * counts.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import java.time.LocalDate

// Runs one of the fragment's deferred UI actions, selected by actionId.
class EpgDispatchRunnable(private val fragment: EpgFragment, private val actionId: Int) :
  Runnable {
  override fun run() {

    when (actionId) {
      0 -> {
        // A grid retry is scheduled only when auto-focus is on and no view inside the integrated
        // menu holds focus.
        if ((fragment.autoFocusEnabled)) {
          if (!EpgFragment.hasFocusWithin(fragment.integratedMenuContainer)) {
            fragment.scheduleGridRetry(0)
          }
        }
      }

      1 -> {
        fragment.applyPendingFocus("retry")
      }

      2 -> {
        // The fallback stops when a channel focus is pending or when focus is already in the
        // guide.
        if ((fragment.pendingFocusChannelId != null) || fragment.isFocusInGuide) return
        try {
          if ((ChannelCache.favoritesMode && fragment.favoritesContext)) {
            Log.d(
              "com.albevo.wave_iptv.EpgFragment",
              "applyFocusFallback: Mode favoris détecté, tentative de focus sur la chaîne courante"
            )
            val selectedId = ChannelCache.lastSelectedChannelId
            if (!selectedId.isNullOrEmpty()) {
              try {
                val channelNumber = EpgFragment.parseChannelNumber(selectedId)
                // When parsing yields no number, the raw id string is searched instead.
                val searchId = channelNumber?.toString() ?: selectedId
                if (fragment.focusOnChannel(searchId)) {
                  Log.d(
                    "com.albevo.wave_iptv.EpgFragment",
                    "applyFocusFallback: Focus réussi sur la chaîne " + channelNumber + " en mode favoris"
                  )
                  (return)
                }
                Log.w(
                  "com.albevo.wave_iptv.EpgFragment",
                  "applyFocusFallback: Impossible de trouver la chaîne " + channelNumber + " en mode favoris, fallback général"
                )
              } catch (ex: NumberFormatException) {
                Log.e(
                  "com.albevo.wave_iptv.EpgFragment",
                  "applyFocusFallback: ID chaîne invalide: $selectedId",
                  ex
                )
              }
            }
            // Favourites mode stops here: if focus is still unresolved, the grid scrolls to the
            // top.
            if ((fragment.pendingFocusChannelId != null) || fragment.isFocusInGuide) return
            fragment.scrollGridToTop()
            return
          }
          if ((fragment.filterEnabled && !fragment.drawerOpen) && fragment.viewMode == ViewMode.EPG) {
            if (!fragment.autoFocusEnabled) {
              fragment.showIntegratedMenu(true)
            }
            // With the filter on in EPG view and the drawer closed, the menu is shown unless
            // auto-focus is on, and task 7 runs 600 ms later.
            fragment.view?.postDelayed(EpgTask(fragment, 7), 600L)
            return
          }
          if (fragment.viewMode == ViewMode.EPG && fragment.focusLocked) {
            // The lock is released once; with today selected, task 8 runs after 200 ms instead
            // of focusing the right button.
            fragment.focusLocked = false
            if (fragment.selectedDate == LocalDate.now()) {
              fragment.view?.postDelayed(EpgTask(fragment, 8), 200L)
              return
            }
            fragment.rightButton?.requestFocus()
            return
          }
          if ((fragment.filterEnabled && fragment.viewMode == ViewMode.GRID)) {
            fragment.filterEnabled = false
          }
          val targetRecycler: RecyclerView? =
            if (fragment.viewMode == ViewMode.GRID) fragment.gridRecyclerView else fragment.getActiveRecyclerView()
          // Focus goes to the first child row when there is one, or else to the RecyclerView
          // itself, and only if the RecyclerView lacks focus.
          if ((targetRecycler != null) && !targetRecycler.hasFocus()) {
            if (targetRecycler.getChildCount() > 0) {
              (targetRecycler.getChildAt(0)?.requestFocus())
            } else targetRecycler.requestFocus()
          }
        } catch (ex: Exception) {
          Log.e("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: Erreur.", ex)
        }
      }

      3 -> {
        if (fragment.isAdded && !fragment.isDetached) fragment.focusCurrentGroup()
      }

      4 -> {
        // Without an activity, task 27 is never run.
        fragment.getActivity()?.runOnUiThread(EpgTask(fragment, 27))
      }

      5 -> {
        if ((fragment.pendingFocusChannelId != null) && fragment.isAdded) fragment.restoreFocus()
      }

      6 -> {
        fragment.restoreGridState()
      }

      7 -> {
        fragment.view?.findViewById<ProgressBar?>(R.id.programguide_loading)?.visibility =
          View.GONE
      }

      8 -> {
        try {
          val cache = fragment.programCache
          // The guide scrolls to row 0, and that row's inner list scrolls to the entry for the
          // current time. A negative index evicts the entries before now instead. An empty cache
          // sends focus to the menu.
          if (cache.entries.size > 0) {
            val currentTime = System.currentTimeMillis()
            val idx = cache.indexForTime(0, currentTime)
            fragment.getActiveRecyclerView().scrollToPosition(0)
            if (idx >= 0) {
              val row =
                fragment.getActiveRecyclerView().findViewHolderForAdapterPosition(0)
              row?.itemView?.findViewById<RecyclerView?>(R.id.row)?.scrollToPosition(idx)
            } else {
              cache.evictBefore(currentTime)
            }
          } else {
            fragment.requestMenuFocus()
          }
        } catch (_: Exception) {
        }
      }

      9 -> {
        fragment.scrollGridToTop()
      }

      10 -> {
        val selectedId = ChannelCache.lastSelectedChannelId
        if ((selectedId != null) && !selectedId.isBlank()) {
          try {
            val cache = fragment.programCache
            val channelIdx = cache.indexOfChannel(selectedId)
            // A match scrolls to the channel's row and stores its parsed number, or -1 when it
            // can't be parsed. A blank id, no match or an error falls through to
            // restoreFocusIfNeeded.
            if ((channelIdx != null) && (channelIdx >= 0)) {
              fragment.getActiveRecyclerView().scrollToPosition(channelIdx)
              fragment.channelIndex = EpgFragment.parseChannelNumber(selectedId) ?: -1
              return
            }
          } catch (_: Exception) {
          }
        }
        fragment.restoreFocusIfNeeded()
      }

      else -> {
        if (fragment.isAdded && !fragment.isDetached) fragment.refreshGroupCounts()
      }
    }
  }
}
