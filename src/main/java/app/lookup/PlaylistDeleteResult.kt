package app.lookup

/**
 * Outcome of WatchHistoryDaoImpl.deletePlaylist: the playlist that became active because the
 * deleted one was, or -1 when the active playlist did not change or none is left.
 */
class PlaylistDeleteResult(@JvmField val nextActivePlaylistId: Long)
