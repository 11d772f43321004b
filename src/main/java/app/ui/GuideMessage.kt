package app.ui

/** Message the guide shows to the user. */
data class GuideMessage(val message: String)
