/*
 * Under the repository mutex, reports whether the item count has reached maxItems minus 10.
 */
package app.ui

import kotlinx.coroutines.sync.withLock

class SizeCheckTask {
    suspend fun check(): Boolean {
        ProgramRepository.mutex.withLock {
            return ProgramRepository.items.size >= ProgramRepository.maxItems - 10
        }
    }
}
