package app.ui

/**
 * One favourite change for the active user and playlist, run on the manager's thread. [mode] is
 * FavoriteUpdateTask's kind: 0 removes a film, 1 removes a series, 4 adds a series, 5 adds a film.
 */
class FavoriteTask(private val manager: FavoritesManager, private val itemId: Int, private val mode: Int) : Runnable {
    override fun run() {
        FavoriteUpdateTask(manager, itemId, mode).run()
    }
}
