/*
 * Data-class key: requests with the same playlist, group and date compare equal.
 */
package app.ui

import org.threeten.bp.LocalDate

data class PreloadRequestKey(val playlistId: Long, val groupId: Long, val date: LocalDate)
