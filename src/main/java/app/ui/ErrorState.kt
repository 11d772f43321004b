package app.ui

/** State of the live-TV guide's content: shown normally, or replaced by the error message. */
enum class ErrorState {
    READY,
    ERROR
}
