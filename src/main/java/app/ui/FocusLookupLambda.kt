package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Picks a view to focus. The order is the viewId view, then the focused views (fromChild decides
 * their order), the channel menu, the recycler, the active focus view, and finally the root.
 */
class FocusLookupLambda(
    private val viewId: Int, // The ID of the view to focus first, or -1 for none
    private val fragment: EpgFragment,
    private val fromChild: Boolean // Whether the active focus view is preferred over the current focus
) : () -> View? {
    /**
     * Lambda invocation operator that attempts to find a focusable view.
     *
     * @return The found focusable View, or null if not found.
     */
    override fun invoke(): View? {
        val rootView = fragment.view ?: return null

        var nextView: View? = null

        // viewId -1 skips the id lookup entirely.
        val focusablePcv = if (viewId == -1) null else EpgFragment.ensureFocusableView(
            rootView.findViewById<View>(viewId)
        )
        if (focusablePcv != null) {
            nextView =  focusablePcv
            return nextView
        } else {
            // With fromChild, the fragment's active focus view wins over the activity's current
            // focus.
            if (fromChild) {
                val activeFocusView = fragment.activeFocusView
                if (activeFocusView != null) {
                    nextView =  activeFocusView
                    return nextView
                }
            }

            // Try the view currently focused in the activity
            var focusedView = fragment.activity?.currentFocus
            focusedView = EpgFragment.ensureFocusableView(
                focusedView
            )
            if (focusedView != null) {
                nextView =  focusedView
                return nextView

            } else {
                // Without fromChild, the active focus view ranks after the activity's current
                // focus.
                if (!fromChild) {
                    val activeFocusView = fragment.activeFocusView
                    if (activeFocusView != null) {
                        nextView =  activeFocusView
                        return nextView
                    }
                }

                val anyGuideFocusView = EpgFragment.ensureFocusableView(fragment.chainesMenuView)
                if (anyGuideFocusView != null) {
                    nextView =  anyGuideFocusView
                    return nextView

                } else { // Ultimate fallback to recycler if nothing else found
                    var anyRecyclerFocusView = EpgFragment.ensureFocusableView(fragment.channelRecyclerView)
                    if (anyRecyclerFocusView == null) {
                        // The active focus view is used as is here. Only the root view goes
                        // through ensureFocusableView.
                        anyRecyclerFocusView = (fragment.activeFocusView
                            ?: EpgFragment.ensureFocusableView(
                                rootView
                            ))
                    }
                    // This can still be null when no candidate is focusable.
                    nextView = anyRecyclerFocusView
                }
            }
        }
        return nextView
    }
}
