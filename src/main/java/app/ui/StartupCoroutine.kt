/*
 * Suspends until startupIoCoroutine finishes on the IO dispatcher.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startupCoroutine() {
    withContext(Dispatchers.IO) { startupIoCoroutine() }
}
