/*
 * Hides the program grid: makes it invisible, shifts it by the offset and zeroes its alpha, then
 * notifies the fragment.
 */
package app.ui

import android.view.View
import android.widget.ViewSwitcher
import com.albevo.wave_iptv.ProgramGuideFragment

internal class GridRevealRunnable(
    private val grid: ViewSwitcher,
    private val offset: Float,
    private val fragment: ProgramGuideFragment,
    private val animate: Boolean
) : Runnable {
    override fun run() {
        grid.visibility = View.INVISIBLE
        grid.translationY = offset
        grid.alpha = 0f
        // gridHidden is set before onGridHidden runs, so the callback sees the grid as hidden.
        fragment.gridHidden = true
        fragment.onGridHidden(animate)
        if (fragment.epgEntered) {
            fragment.onEpgEntered()
        }
    }
}
