package app.data

/**
 * A row of the playlist management list as the delete confirmation receives it: the same
 * [PlaylistCacheEntry] the list shows.
 */
typealias PlaylistState = PlaylistCacheEntry
