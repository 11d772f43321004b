package app.ui

/** A guide channel as the program popups see it: its id (the playlist channel id as text), name and logo. */
data class ChannelInfo(
    val id: String,
    val name: String,
    val logoUrl: String?
)
