package app.ui

/** How the live-TV guide shows its channels: the channel grid or the EPG timeline. */
enum class ViewMode {
    GRID,
    EPG
}
