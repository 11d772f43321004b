/*
 * Moves focus to the child at a given adapter position of a LinearLayoutManager. Every kind runs
 * the same lookup and focus request; branches differ only in the static value they read first,
 * which does not change the outcome.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity

/**
 * position is an adapter position; kind only chooses one of the branches.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "DEPRECATION_ERROR", "INVISIBLE_MEMBER", "INVISIBLE_ABSTRACT_MEMBER_FROM_SUPER_WARNING")
class FocusRequestTask(val layoutManager: LinearLayoutManager, val position: Int, val kind: Int) : java.lang.Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val requestCount = EpgFragment.epgRequestCount
                // findViewByPosition returns null when that position has no laid-out child, for
                // example when it has been scrolled away or not yet bound. In that case nothing
                // gets focus and nothing tries again.
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
            1 -> {
                val requestCount = EpgFragment.epgRequestCount
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
            2 -> {
                // Kinds 2 to 4 and every other kind behave the same as 0 and 1 apart from this
                // read.
                val interpolator = FilmsActivity.decelerateInterpolator
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
            3 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
            4 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
            else -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    child.requestFocus()
                }
            }
        }
    }
}
