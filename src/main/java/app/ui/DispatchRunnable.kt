package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Posts a list update for two positions, chosen by kind. Kind 3: the live programme of a
 * ChannelDataSource moved from [first] to [second]; both rows of its list are rebound.
 */
class DispatchRunnable(val first: Int, val second: Int, val kind: Int, val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            3 -> {
                val source = target as ChannelDataSource
                // Walk up from the anchor view to the enclosing programme list
                var view: View? = source.anchorView
                while (view != null && view !is RecyclerView) {
                    view = view.parent as? View
                }
                val adapter = (view as RecyclerView?)?.adapter ?: return
                if (first >= 0) adapter.notifyItemChanged(first)
                if (second >= 0) adapter.notifyItemChanged(second)
            }
        }
    }
}
