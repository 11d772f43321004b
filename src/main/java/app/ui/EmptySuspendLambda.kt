/*
 * Holds a suspend CoroutineScope block that does nothing when run.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

private val emptySuspendLambda: suspend CoroutineScope.() -> Unit = { }
