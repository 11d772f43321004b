package app.ui

/** Events the EPG screen's UI reacts to; RESET drops the shown state before cached data is applied. */
enum class UiEvent {
    RESET
}
