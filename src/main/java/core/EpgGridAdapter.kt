package core

/** The channel grid of the guide's GRID mode. */
typealias EpgGridAdapter = app.ui.EpgGridAdapter
