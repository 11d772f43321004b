package app.ui

/** Error state of the live guide: the message shown in place of the guide. */
data class EpgErrorState(val message: String)
