package app.ui

import android.widget.ArrayAdapter
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

/**
 * Main-thread step of ChannelListLoader: shows the favourite channels in the guide's channel list,
 * unless the user left Favorites, changed playlist or day meanwhile.
 */
internal class ChannelListApplier(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val day: LocalDate,
    private val items: List<ChannelItem>,
) {
    fun run() {
        if (!fragment.isAdded || !fragment.favoritesContext) return
        if (fragment.sessionManager.activePlaylistId != playlistId || fragment.channelInfo != day) return
        val list = fragment.channelList ?: return
        list.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_list_item_1, items.map { it.name })
        fragment.setLoadingVisible(false)
        fragment.emptyView?.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }
}
