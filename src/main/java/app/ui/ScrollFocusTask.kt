/*
 * A Runnable that moves focus to one adapter position of a RecyclerView and updates EpgFragment's
 * pending-focus state. The constructor's argument order picks the mode: fragment first gives mode
 * 0 (grid), recyclerView first gives mode 1 (after a scroll). Mode 0 acts only while grid focus is
 * pending in GRID view. It retries through the fragment on failure; on success it runs any
 * deferred preview, fullscreen switch and input unlock.
 */
package app.ui

import android.os.SystemClock
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.EpgFragment

/**
 * Donne le focus à l'élément [position] de [recyclerView] ; [mode] 0 = focus de la grille, 1 = focus après défilement.
 */
class ScrollFocusTask : Runnable {
    /**
     * Set only by the constructors, which assign 0 or 1.
     */
    @JvmField val mode: Int
    @JvmField val recyclerView: RecyclerView
    @JvmField val position: Int
    @JvmField val fragment: EpgFragment

    constructor(recyclerView: RecyclerView, position: Int, fragment: EpgFragment) {
        mode = 1
        this.recyclerView = recyclerView
        this.position = position
        this.fragment = fragment
    }

    constructor(fragment: EpgFragment, recyclerView: RecyclerView, position: Int) {
        mode = 0
        this.fragment = fragment
        this.recyclerView = recyclerView
        this.position = position
    }

    override fun run() {
        when (mode) {
            0 -> {
                if (fragment.pendingGridFocus && fragment.viewMode == EpgViewMode.GRID) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    // If the row is not laid out yet, focus is requested from the list itself.
                    val itemView: View = holder?.itemView ?: recyclerView
                    // The fragment retries only when both the item and the list refuse focus. Any
                    // success clears the pending flag, the retry count and the request flag.
                    if (!itemView.requestFocus() && !recyclerView.requestFocus()) {
                        fragment.retryGridFocus()
                    } else {
                        fragment.pendingGridFocus = false
                        fragment.gridFocusRetryCount = 0
                        fragment.gridFocusRequested = false
                        // The preview starts only if it was pending, the player exists and it is
                        // ready. Both pending flags are cleared below either way, so a skipped
                        // preview or fullscreen is dropped.
                        if (fragment.pendingPreview && fragment.previewPlayer != null && fragment.isPreviewReady) {
                            fragment.previewRequested = true
                            fragment.startPreview()
                        }
                        if (fragment.pendingFullscreen && fragment.fullscreenAllowed) {
                            fragment.setFullscreen(true)
                        }
                        fragment.pendingPreview = false
                        fragment.pendingFullscreen = false
                        if (fragment.pendingInputUnlock) {
                            fragment.pendingInputUnlock = false
                            fragment.inputLocked = false
                        }
                    }
                }
            }
            else -> {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    // scrollFocusPending is set once a holder exists and cleared if focus fails,
                    // so it stays true only after a successful focus.
                    fragment.scrollFocusPending = true
                }
                val itemView: View? = holder?.itemView
                val focused = itemView?.requestFocus() ?: false
                if (focused) {
                    fragment.scrollFocusApplied = true
                    SystemClock.uptimeMillis()
                    fragment.onScrollFocusApplied()
                } else {
                    fragment.scrollFocusPending = false
                }
            }
        }
    }
}
