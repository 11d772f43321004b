package app.ui

import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.EpgFragment

/**
 * Focuses the card at [position] of the GRID mode's [recyclerView] once it is laid out (the list
 * was just scrolled there). A card not there yet is tried again up to fragment.maxRetries times,
 * cacheWindowMs apart ([attempt] counts the tries made); after that the first visible card takes
 * the focus.
 */
class ScrollFocusAction(
    @JvmField val fragment: EpgFragment,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val position: Int,
    @JvmField val attempt: Int,
    @JvmField val channelId: String?
) : Runnable {
    override fun run() {
        if (!fragment.isAdded || fragment.view == null) return
        val reason = "focusGridFromCache:$channelId"
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder != null && holder.itemView.requestFocus()) {
            fragment.cachedPosition = position
            fragment.lastFocusedKey = channelId
            fragment.refreshGridFocus(reason, true)
            return
        }
        if (attempt < fragment.maxRetries) {
            recyclerView.postDelayed(
                ScrollFocusAction(fragment, recyclerView, position, attempt + 1, channelId),
                fragment.cacheWindowMs
            )
            return
        }
        fragment.logFocusEvent(reason, false)
        if (recyclerView.childCount > 0) {
            recyclerView.getChildAt(0).requestFocus()
        }
    }
}
