package flows

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Creates the event streams of the view models: no replay and no extra buffer, so an event
 * reaches only the collectors present when it is emitted. [defaults] is the mask of the
 * arguments left at their default (7: all of them).
 */
object EventStreams {
    @JvmStatic
    fun create(defaults: Int): MutableSharedFlow<Any?> = MutableSharedFlow()
}
