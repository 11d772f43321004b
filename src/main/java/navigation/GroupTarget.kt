package navigation

/** Channel, group and playlist the EPG guide should open on. */
class GroupTarget(val channelId: Int, val groupId: Long, val playlistId: Long)
