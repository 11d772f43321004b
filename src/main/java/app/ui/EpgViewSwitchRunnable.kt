/*
 * Runnable that switches the EPG fragment between its guide view and its channel grid: kind 0
 * moves to the grid and any other value moves back to the guide. The grid branch advances the
 * fragment's view switcher, hides the two given views, builds and configures the grid adapter and
 * RecyclerView on first use, fades the grid in over 150 ms and then runs EpgTask(fragment, 11),
 * and finally relabels the mode button and calls updateModeState. The other branch reverses the
 * switcher and the view visibility, fades guideView in and runs EpgTask(fragment, 14). Both
 * branches read and write the fragment's gridAdapter, gridRecyclerView and rightButton.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

internal class EpgViewSwitchRunnable(
  private val fragment: EpgFragment,
  private val primaryView: View?,
  private val secondaryView: View?,
  private val kind: Int
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        EpgFragment.epgRequestCount
        // showNext here and showPrevious in the other branch move one child each way, so the two
        // kinds are expected to alternate.
        fragment.viewSwitcher?.showNext()
        primaryView?.visibility = View.GONE
        secondaryView?.visibility = View.GONE
        // The grid adapter is created lazily on the first switch to grid mode.
        if (fragment.gridAdapter == null) {
          val context = fragment.requireContext()
          val onClickListener = EpgGridClickHandler(fragment, 18)
          val onChannelSelectListener = EpgGridSelectHandler(fragment, 2)
          val gridAdapter = ChannelGridAdapter(context, fragment, onClickListener, onChannelSelectListener)
          // The adapter is stored before the rest of the setup, so on later switches the null
          // check above skips this whole block and the decoration is added only once.
          fragment.gridAdapter = gridAdapter

          fragment.gridRecyclerView?.adapter = gridAdapter
          fragment.gridRecyclerView?.layoutManager =
            GridLayoutManager(fragment.requireContext(), fragment.resources.getInteger(R.integer.grid_columns_count))
          fragment.gridRecyclerView?.setHasFixedSize(true)

          // The view cache holds four rows of items; with a span count of 5, 20 item views are
          // cached.
          val columnCount = (fragment.gridRecyclerView?.layoutManager as? GridLayoutManager)?.spanCount
          if (columnCount != null) {
            val managerx = fragment.gridRecyclerView
            managerx?.setItemViewCacheSize(columnCount * 4)
          }

          fragment.gridRecyclerView?.itemAnimator = DefaultItemAnimator()

          fragment.gridRecyclerView?.let { recyclerView ->
            val horizontalSpacing = fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_horizontal)
            val verticalSpacing = fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_vertical)
            fragment.resources.getInteger(R.integer.grid_columns_count)
            recyclerView.addItemDecoration(
              GridSpacingItemDecoration(
                horizontalSpacing,
                verticalSpacing
              )
            )
          }

          (fragment.gridAdapter ?: throw UninitializedPropertyAccessException("gridAdapter"))
            .setSelectedChannelId(fragment.currentChannelId)
        }

        // Alpha is reset to 0 before the view is shown, so every switch fades in from fully
        // transparent.
        fragment.gridRecyclerView?.alpha = 0f
        fragment.gridRecyclerView?.visibility = View.VISIBLE
        fragment.gridRecyclerView
          ?.animate()
          ?.alpha(1.0f)
          ?.setDuration(150L)
          ?.withEndAction(EpgTask(fragment, 11))
          ?.start()

        // The grid branch labels the button with the guide mode and a list icon, and the guide
        // branch labels it with grid mode, so the button always shows the mode it would switch to.
        fragment.rightButton?.setText(R.string.programguide_mode_epg)
        fragment.rightButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_view, 0, 0, 0)
        fragment.updateModeState()
      }
      else -> {
        EpgFragment.epgRequestCount
        fragment.viewSwitcher?.showPrevious()
        primaryView?.visibility = View.VISIBLE
        secondaryView?.visibility = View.VISIBLE

        // guideView is used without a null check, unlike gridRecyclerView.
        fragment.guideView.alpha = 0f
        fragment.guideView
          .animate()
          .alpha(1f)
          .setDuration(150L)
          .withEndAction(EpgTask(fragment, 14))
          .start()

        fragment.rightButton?.setText(R.string.programguide_mode_grid)
        fragment.rightButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grid_view, 0, 0, 0)
      }
    }
  }
}
