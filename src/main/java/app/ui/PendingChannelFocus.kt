package app.ui

/**
 * Channel focus waiting for the channels of a group to be in place: the group and the key of the
 * channel to focus in it (null: no particular channel).
 */
data class PendingChannelFocus(
    val groupId: Long,
    val channelKey: String?
)
