package app.ui

/** The channel grid of the guide's GRID mode (logs as GridChannelAdapter). */
typealias ChannelGridAdapter = EpgGridAdapter
