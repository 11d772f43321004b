package app.ui

/**
 * Names the VOD buffer preset dialog (ClickHandler kind 11) uses for classes present under others:
 * the preset rows are ItemAdapter kind 0 (a pick stores the "vod" preset and restarts the player through
 * ProfileSelectionListener mode 0), and the label update is TaskRunnable2 kind 26.
 */
typealias BufferPresetAdapter = ItemAdapter

typealias HintCallback = TaskRunnable2
