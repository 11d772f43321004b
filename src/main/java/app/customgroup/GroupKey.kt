package app.customgroup

/**
 * Identity of one item selected into a custom group. The playlist id is part of identity, so the
 * same item id from two playlists gives two keys. name is the key's label (the content type unless
 * given), which KeyNormalizer folds for comparisons.
 */
data class GroupKey(val type: String, val itemId: Long, val playlistId: Long, val name: String = type)
