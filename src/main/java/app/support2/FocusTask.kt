/*
 * Runs one deferred attempt to focus a RecyclerView item, and first checks that the request it was
 * built for is still the current one. Kinds 0 and 1 ask FocusScroller.isRequestCurrent about the
 * target, list and itemId. The EPG kind instead compares the fragment's lastUptime with itemId and
 * needs the fragment to be added and not detached. If the EPG attempt fails, it keeps its retry
 * count in the shared EpgScrollRunnable, so that counter lives across reposts and not in this
 * task.
 */
package app.support2

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EpgScrollRunnable
import com.albevo.wave_iptv.EpgFragment

/**
 * Moves focus to the item at [position] of [recyclerView].
 *
 * Kinds 0 and 1 work for a [FocusScroller]; kind 1 first scrolls the item fully into the padded viewport.
 * Kind 2 works for an [EpgFragment] and retries through [EpgScrollRunnable] before focusing the list itself.
 */
class FocusTask : Runnable {
    /**
     * Selects the branch in run: 0 focuses only, 1 scrolls and then focuses, and any other value
     * takes the EPG path, which the EpgFragment constructor always sets as 2.
     */
    val kind: Int
    val owner: Any
    val target: Any
    val recyclerView: RecyclerView
    /**
     * For kinds 0 and 1 this is passed to isRequestCurrent. For the EPG kind it must equal
     * owner.lastUptime, so once lastUptime changes, this task does nothing.
     */
    val itemId: Long
    val position: Int

    constructor(owner: EpgFragment, itemId: Long, recyclerView: RecyclerView, position: Int, target: EpgScrollRunnable) {
        this.kind = 2
        this.owner = owner
        this.target = target
        this.recyclerView = recyclerView
        this.itemId = itemId
        this.position = position
    }

    constructor(
        owner: FocusScroller,
        target: View,
        recyclerView: RecyclerView,
        itemId: Long,
        position: Int,
        kind: Int,
    ) {
        this.kind = kind
        this.owner = owner
        this.target = target
        this.recyclerView = recyclerView
        this.itemId = itemId
        this.position = position
    }

    override fun run() {
        when (kind) {
            0 -> {
                val target = target as View
                val recyclerView = recyclerView
                val itemId = itemId
                val position = position
                // When isRequestCurrent returns false, the task returns without touching focus.
                if (!FocusScroller.isRequestCurrent(target, recyclerView, itemId)) return
                // If the item at position is not laid out, findViewByPosition gives null and no
                // focus moves, with no retry.
                recyclerView.layoutManager?.findViewByPosition(position)?.requestFocus()
            }

            1 -> {
                // Scroll the item fully into the padded viewport, then focus it.
                val target = target as View
                val recyclerView = recyclerView
                val itemId = itemId
                val position = position
                if (!FocusScroller.isRequestCurrent(target, recyclerView, itemId)) return
                val lm = recyclerView.layoutManager
                if (lm != null) {
                    val itemView = lm.findViewByPosition(position)
                    if (itemView != null) {
                        val paddingLeft = recyclerView.paddingLeft
                        val paddingRight = recyclerView.paddingRight
                        val viewportRight = recyclerView.width - paddingRight
                        val itemL = itemView.left
                        val itemR = itemView.right
                        // For example, with paddingLeft 16 and item left 4, dx is -12. With width
                        // 1000, paddingRight 16 and item right 1010, dx is 1010 - 984 = 26. The
                        // left check wins when both edges overflow.
                        val dx = when {
                            itemL < paddingLeft -> itemL - paddingLeft
                            itemR > viewportRight -> itemR - viewportRight
                            else -> 0
                        }
                        // Focus is requested right away, without waiting for the 80 ms scroll to
                        // finish.
                        if (dx != 0) recyclerView.smoothScrollBy(dx, 0, FocusScroller.scrollInterpolator, 80)
                        itemView.requestFocus()
                    }
                }
            }

            else -> {
                val owner = owner as EpgFragment
                val target = target as EpgScrollRunnable
                val recyclerView = recyclerView
                val itemId = itemId
                val position = position
                if (!owner.autoFocusEnabled) return
                if (owner.lastUptime != itemId) return
                if (!owner.isAdded || owner.isDetached) return
                // Tries the view holder first, and falls back to findViewByPosition only when the
                // layout manager is a LinearLayoutManager.
                val itemView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView ?: (recyclerView.layoutManager as? LinearLayoutManager)?.findViewByPosition(position)
                if (itemView?.requestFocus() == true) {
                    owner.isLoading2 = true
                    SystemClock.uptimeMillis()
                    return
                }
                // target.position serves as the retry counter, and it grows by one on each repost.
                if (target.position >= owner.maxRetries) {
                    // Out of retries: focus the list itself.
                    if (recyclerView.requestFocus()) {
                        owner.isLoading2 = true
                        SystemClock.uptimeMillis()
                    }
                    return
                }
                // The same EpgScrollRunnable is re-posted with a delay of owner.cacheWindowMs
                // milliseconds.
                target.position++
                recyclerView.postDelayed(target, owner.cacheWindowMs)
            }
        }
    }
}
