/*
 * Appends an entry id to the shared recent-id list, dropping the oldest once there are more than
 * five, then waits half a second. The key is released from pendingKeys even if this fails or is
 * cancelled.
 */
package app.ui

import kotlinx.coroutines.delay

class RecentIdTrimmer(
    private val key: String,
    private val entryId: Long,
) {
    suspend fun trim() {
        try {
            val ids = ProgramRepository.recentIds
            ids += entryId
            if (ids.size > 5) ids -= ids.first()
            delay(500L)
        } finally {
            ProgramRepository.pendingKeys.remove(key)
        }
    }
}
