package concurrency

/**
 * A piece of work that runs inside a coroutine started by [CoroutineLauncher].
 */
interface SuspendBlock {
    suspend fun invoke()
}
