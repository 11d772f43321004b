/*
 * Runs one check of a pending focus request for a program row. The index is read through a shared
 * Ref.IntRef, so a caller's later change is seen on the next run. Before cacheWindowMs passes
 * after requestedAt, a failed check calls checkSessionTimeout; after that it tries the guide grid
 * and logs the result.
 */
package app.ui

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import kotlin.jvm.internal.Ref

class ProgramFocusCheck(
    private val layoutManager: LinearLayoutManager,
    private val focusedIndex: Ref.IntRef,
    private val fragment: EpgFragment,
    private val currentView: View,
    private val requestState: GridFocusRequest,
    private val guideGridView: ProgramGuideGridView,
) : () -> Unit {
    override fun invoke() {
        // This is null when that position is not currently laid out.
        val focusedChild = layoutManager.findViewByPosition(focusedIndex.element)
        if (fragment.hasFocusInMenu(focusedChild, currentView)) {
            fragment.logFocusEvent("program-focus", true)
        } else if (SystemClock.uptimeMillis() - requestState.requestedAt > fragment.cacheWindowMs) {
            // Waited too long for the program row: fall back to the guide grid.
            if (fragment.hasFocusInMenu(currentView, guideGridView)) {
                fragment.logFocusEvent("program-fallback", true)
            } else {
                fragment.logFocusEvent("program-fallback-failed", false)
            }
        } else {
            fragment.checkSessionTimeout()
        }
    }
}
