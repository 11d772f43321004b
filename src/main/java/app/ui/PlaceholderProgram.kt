package app.ui

/** Programme data of a guide cell for a channel that has no guide data for the time shown. */
data class PlaceholderProgram(val channelId: String, val title: String?)
