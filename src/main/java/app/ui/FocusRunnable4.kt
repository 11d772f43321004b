/*
 * Requests focus on a program guide row grid when run, whatever mode value it holds.
 */
package app.ui

import com.albevo.wave_iptv.ProgramGuideRowGridView

class FocusRunnable4(val rowGrid: ProgramGuideRowGridView, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> rowGrid.requestFocus()
            else -> rowGrid.requestFocus()
        }
    }
}
