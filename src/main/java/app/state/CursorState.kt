package app.state

/** Day the guide's cursor stands on (EPG cache keys and loads are per day). */
typealias CursorState = java.time.LocalDate
