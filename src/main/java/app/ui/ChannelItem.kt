package app.ui

/** A channel row of the guide's lists: its id, name and logo. */
data class ChannelItem(
    override val id: String,
    val name: String,
    val logoUrl: String?
) : GuideChannel, EpgChannelItem {
    override val channelId: String? get() = id
}
