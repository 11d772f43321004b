package app.ui

/** A channel row of the guide's lists: its id, name and logo. */
data class ChannelItem(
    override val id: String,
    val name: String,
    val logoUrl: String?
) : GuideChannel, EpgChannelItem {
    override val channelId: String? get() = id

    /** Guide id (XMLTV tvg-id) the channel's programmes are stored under; null when it has none. */
    var tvgId: String? = null

    /** The channel's row for the window loaded: programmes and the gaps between them, by start time. */
    var programs: List<ProgramEntry> = emptyList()
}
