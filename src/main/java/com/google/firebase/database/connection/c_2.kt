/*
 * Runs one of two deferred UI actions, chosen by the integer a: kind 1 restores focus in an
 * EpgFragment, and any other kind sets the enabled flag of every item in a
 * GroupVisibilityListFragment to b, then refreshes it with c. The target object sits untyped in d
 * and is cast inside each branch. The secondary constructor always builds kind 1.
 */
package com.google.firebase.database.connection

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GroupVisibilityListFragment
import app.ui.FocusRetryRunnable2
import app.ui.StateHolder as GroupVisibilityItem
import app.ui.ViewMode

/** Runs one of several deferred actions; [a] selects which one. Kind 0 (library-internal, no project caller) dropped. */
class c_2(
    @JvmField val d: Any,
    @JvmField val b: Boolean,
    @JvmField val c: Boolean,
    @JvmField val a: Int
) : Runnable {
    /**
     * Builds kind 1: b gates the grid-retry path, and c marks a pending start-up menu focus
     * request.
     */
    constructor(b: Boolean, d: EpgFragment, c: Boolean) : this(d, b, c, 1)

    override fun run() {
        when (a) {
            1 -> {
                val requestCount = EpgFragment.epgRequestCount
                d as EpgFragment
                // With b set and auto focus on, the grid retry is scheduled with 0. If c is also
                // set, the one-shot start-up flag and its intent extra are both cleared, so
                // neither is read again.
                if (b && d.autoFocusEnabled) {
                    d.scheduleGridRetry(0)
                    if (c) {
                        d.focusIntegratedMenuOnStart = false
                        d.activity?.intent?.removeExtra("extra_focus_integrated_menu_on_start")
                    }
                } else if (c && d.viewMode == ViewMode.EPG) {
                    d.postDeferredRefresh()
                    d.focusIntegratedMenuOnStart = false
                    d.activity?.intent?.removeExtra("extra_focus_integrated_menu_on_start")
                } else {
                    // Here currentDayOffset holds a view id, with -1 meaning none. For example, id
                    // 42 is looked up in the fragment's view.
                    val viewId = d.currentDayOffset
                    if (viewId != -1) {
                        val view = d.view
                        if (view != null) {
                            val targetView = view.findViewById<View>(viewId)
                            if (targetView != null && targetView.isShown && targetView.isFocusable && targetView.isEnabled) {
                                // If the view has or takes focus, the id is cleared and
                                // restoreFocus is skipped. If focus fails, a FocusRetryRunnable2
                                // is posted on the view and the id is kept for that retry.
                                if (targetView.hasFocus() || targetView.requestFocus()) {
                                    d.currentDayOffset = -1
                                    return
                                } else {
                                    targetView.post(FocusRetryRunnable2(d, viewId, targetView, 2))
                                }
                            } else {
                                // A hidden, unfocusable, disabled or missing view drops the id, so
                                // it is not tried again.
                                d.currentDayOffset = -1
                            }
                        }
                    }
                    // Reached after a retry was posted, after a dropped id, when there is no id,
                    // or when the fragment has no view.
                    d.restoreFocus()
                }
            }
            else -> {
                val groupVisibilityListFragment = d as GroupVisibilityListFragment
                val iterator = groupVisibilityListFragment.items.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as GroupVisibilityItem).enabled = b
                }
                groupVisibilityListFragment.adapter?.notifyDataSetChanged()
                groupVisibilityListFragment.refresh(c)
            }
        }
    }
}
