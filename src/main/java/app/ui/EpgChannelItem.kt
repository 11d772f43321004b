package app.ui

/** A channel row of the guide's channel list, as the focus restore matches it: by channel id. */
interface EpgChannelItem {
    val channelId: String?
}
