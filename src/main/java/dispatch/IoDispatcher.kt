package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatcher of the app's disk and network work. */
object IoDispatcher {
    @JvmField
    val io: CoroutineDispatcher = Dispatchers.IO
}
