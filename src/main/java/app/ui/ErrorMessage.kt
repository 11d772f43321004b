package app.ui

/** Error text the guide shows to the user. */
data class ErrorMessage(val message: String)
