/*
 * Waits 350 ms, then runs block; cancelling during the wait skips it.
 */
package app.ui

import kotlinx.coroutines.delay

suspend fun DelayedActionTask(block: androidx.lifecycle.u0_2) {
    delay(350L)
    block.invoke()
}
