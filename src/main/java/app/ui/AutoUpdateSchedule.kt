package app.ui

/**
 * The per-playlist auto-update schedule is one class, [AutoUpdateSettings]; the multi-playlist
 * picker names it AutoUpdateSchedule. Both name the values kept in the settings page's valueCache.
 */
typealias AutoUpdateSchedule = AutoUpdateSettings
