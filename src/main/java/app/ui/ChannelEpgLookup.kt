/*
 * Pairs a channel lookup result, an untyped list that may be null, with a wasExpired flag.
 */
package app.ui

data class ChannelEpgLookup(
    val data: List<*>?,
    val wasExpired: Boolean,
)
