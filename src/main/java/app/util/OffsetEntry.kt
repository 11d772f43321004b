/*
 * Immutable record of an offset in minutes, its label and system flag.
 */
package app.util

data class OffsetEntry(
    val offsetMinutes: Int,
    val label: String,
    val isSystem: Boolean
)
