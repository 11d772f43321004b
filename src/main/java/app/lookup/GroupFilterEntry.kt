package app.lookup

/** One group offered as a filter: its display name, item count, ids and playlist name. */
data class GroupFilterEntry(
    val name: String,
    val count: Int,
    val groupId: Long,
    val playlistId: Long,
    val playlistName: String?,
)
