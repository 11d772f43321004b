package app.ui

/** Adapter of the advanced EPG sources list (kind 2), whose source is the sources screen. */
typealias EpgSourceViewHolder = EpgAssignmentAdapter
