package app.ui

/** Load state the guide reports when its channels could not be read. */
enum class EpgLoadState {
    ERROR
}
