/*
 * Equality-based key for one playlist, group, date and minute-offset guide result.
 */
package app.ui

import java.time.LocalDate as ChannelInfo

data class CacheKey(
    val playlistId: Long,
    val groupId: Long,
    val date: ChannelInfo,
    val offsetMinutes: Int
)
