package flows

import kotlinx.coroutines.flow.SharedFlow

/**
 * Read-only view of an event stream: collectors see its events but cannot emit.
 */
@OptIn(kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi::class)
class ReadOnlyEventStream(private val source: SharedFlow<Any?>) : SharedFlow<Any?> by source
