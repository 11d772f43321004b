package app.ui

import android.view.View

/** A guide channel as the program popups see it: its id (the playlist channel id as text), name and logo. */
data class ChannelInfo(
    val id: String,
    val name: String,
    val logoUrl: String?,
    /** The channel has a catch-up archive. */
    val hasTimeshift: Boolean = false,
    /** Profile and playlist the channel was listed for; -1 when not known. */
    val userId: Long = -1L,
    val playlistId: Long = -1L
) {
    /** The view showing this channel's info while it is on screen. */
    lateinit var view: View
}
