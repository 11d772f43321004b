package app.ui

/** One entry of the global-search scope choice: every playlist, or the playlist [playlistId]. */
class ScopeOption(
    @JvmField val isAllPlaylists: Boolean,
    @JvmField val playlistId: Long,
)
