package app.ui

/** Deferred work of the guide's program cache; kind 1 notifies its listeners. */
class ProgramCacheTask(private val cache: ProgramCache, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> cache.notifyListeners()
        }
    }
}
