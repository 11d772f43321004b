package app.ui

/** View mode of the guide (EPG timeline or channel grid). */
typealias EpgViewMode = ViewMode
