package app.ui.state

/** Day the guide's cursor stands on; same type as app.state.CursorState. */
typealias CursorState = app.state.CursorState
