package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** Suspends until the flow emits a value matching predicate, and returns it. */
suspend fun <T> Flow<T>.firstMatching(predicate: (T) -> Boolean): T = first { predicate(it) }
