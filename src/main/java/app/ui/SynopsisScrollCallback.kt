package app.ui

/** Carries the synopsis scroll view a deferred scroll step works on. */
class SynopsisScrollCallback(val target: Any)
