package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.bumptech.glide.Glide

/**
 * Main-thread step of ChannelInfoLoader: shows the resolved channel name (the stream name when
 * none was found), its group and playlist, and the channel logo, then swaps the spinner for the row.
 */
class StreamUiUpdate(
    private val channelName: String,
    private val categoryName: String?,
    private val playlistName: String?,
    private val titleView: TextView,
    private val channelEntity: ChaineTVEntity?,
    private val streamName: String,
    private val fragment: EpgFragment,
    private val logoView: ImageView,
    private val progressBar: ProgressBar,
    private val rowView: View,
    private val subtitleView: TextView
) {
    fun run() {
        if (!fragment.isAdded) return
        titleView.text = channelName.ifEmpty { streamName }
        val subtitle = listOfNotNull(categoryName, playlistName).filter { it.isNotEmpty() }.joinToString(" • ")
        subtitleView.text = subtitle
        subtitleView.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        val logoUrl = channelEntity?.logoUrl
        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(logoView).load(logoUrl).into(logoView)
        }
        progressBar.visibility = View.GONE
        rowView.visibility = View.VISIBLE
    }
}
