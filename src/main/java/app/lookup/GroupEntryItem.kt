package app.lookup

/**
 * Identity of one item in a custom group.
 */
data class GroupEntryItem(val itemId: Long, val playlistId: Long, val type: String)
