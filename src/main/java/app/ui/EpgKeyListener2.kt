/*
 * Handles D-pad keys on an EPG view, moving focus between a grid button, a right-side button and a
 * fallback view. The target depends on which constructor built the listener and on the fragment's
 * viewMode. Only key-down events (action 0, KeyEvent.ACTION_DOWN) are examined; key-up events and
 * other key codes return false, so the default handling still runs. Up (19) is consumed in both
 * modes, which keeps focus where it is.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment

class EpgKeyListener2 : View.OnKeyListener {
    private val fragment: EpgFragment
    private val gridButton: Button?
    private val rightButton: Button?
    private val fallbackView: View?
    private val mode: Int

    /**
     * The two constructors differ only in the order of their last two arguments. This one sets
     * mode 0, which also handles right (22).
     */
    constructor(
        fragment: EpgFragment,
        gridButton: Button?,
        fallbackView: View?,
        rightButton: Button?
    ) {
        mode = 0
        this.fragment = fragment
        this.gridButton = gridButton
        this.rightButton = rightButton
        this.fallbackView = fallbackView
    }

    /**
     * Mode 1 handles only left and up, and lets right (22) pass through unhandled.
     */
    constructor(
        fragment: EpgFragment,
        gridButton: Button?,
        rightButton: Button?,
        fallbackView: View?
    ) {
        mode = 1
        this.fragment = fragment
        this.gridButton = gridButton
        this.rightButton = rightButton
        this.fallbackView = fallbackView
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        val fallback: View? = fallbackView
        val right: Button? = rightButton
        val grid: Button? = gridButton
        var handled = false

        if (event.action == 0) {
            when (mode) {
                0 -> {
                    when (keyCode) {
                        // Left (21): in grid view, focus goes to the grid button, otherwise to the
                        // fallback view. The key is consumed even when the target is null.
                        21 -> {
                            if (fragment.viewMode == ViewMode.GRID) {
                                grid?.requestFocus()
                            } else {
                                fallback?.requestFocus()
                            }
                            handled = true
                        }
                        19 -> {
                            // UP
                            handled = true
                        }
                        22 -> {
                            // A hidden or missing right button leaves focus unchanged, yet the key
                            // is still consumed.
                            if (right != null && right.visibility == View.VISIBLE) {
                                right.requestFocus()
                            }
                            handled = true
                        }
                    }
                }
                else -> {
                    when (keyCode) {
                        21 -> {
                            // Left tries three targets in order: the grid button in grid view,
                            // then a visible right button, then the fallback view.
                            when {
                                fragment.viewMode == ViewMode.GRID -> {
                                    grid?.requestFocus()
                                }
                                right != null && right.visibility == View.VISIBLE -> {
                                    right.requestFocus()
                                }
                                else -> {
                                    fallback?.requestFocus()
                                }
                            }
                            handled = true
                        }
                        19 -> {
                            // UP
                            handled = true
                        }
                    }
                }
            }
        }
        return handled
    }
}
