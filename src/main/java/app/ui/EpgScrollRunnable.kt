/*
 * Runnable that scrolls a channel RecyclerView to a group's position and then posts a FocusTask
 * for that position. It acts only if auto-focus is on, the request id still equals the fragment's
 * lastUptime and the fragment is attached, so a stale post does nothing. The shared programRef
 * holds a group id and position pair, which a freshly found position replaces before scrolling.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support2.FocusTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import kotlin.jvm.internal.Ref

class EpgScrollRunnable(
    private val fragment: EpgFragment,
    private val requestId: Long,
    private val adapter: ChannelGroupAdapter,
    private val programRef: Ref.ObjectRef<Pair<Long, Int>?>,
    private val target: Int?,
    private val recyclerView: RecyclerView
) : Runnable {
    @JvmField
    var position: Int = 0

    override fun run() {
        if (fragment.autoFocusEnabled &&
            fragment.lastUptime == requestId &&
            fragment.isAdded &&
            !fragment.isDetached
        ) {
            val targetPos = EpgFragment.findGroupPosition(adapter, programRef.element!!.first, target)
            if (targetPos != null) {
                programRef.element = targetPos

                // The group is reselected only when the adapter's selection differs, which avoids
                // a redundant select.
                val selectedGroupId = adapter.selectedGroupId
                if (selectedGroupId == null || selectedGroupId != targetPos.first) {
                    adapter.selectGroupById(programRef.element!!.first)
                }
            }

            val scrollTo = programRef.element!!.second
            // The scroll call depends on the layout manager: the sticky-focus manager keeps focus,
            // while a plain linear manager puts the item at the top with offset 0.
            when (val lm = recyclerView.layoutManager) {
                is StickyFocusLinearLayoutManager -> {
                    lm.scrollToPositionKeepingFocus(recyclerView, scrollTo)
                }
                is LinearLayoutManager -> {
                    lm.scrollToPositionWithOffset(scrollTo, 0)
                }
                else -> {
                    recyclerView.scrollToPosition(scrollTo)
                }
            }

            recyclerView.post(
                FocusTask(
                    this@EpgScrollRunnable.fragment,
                    this.requestId,
                    this@EpgScrollRunnable.recyclerView,
                    scrollTo,
                    this
                )
            )
        }
    }
}
