package app.ui

/** An entry of a guide filter dropdown: its key (a day as yyyy-MM-dd) and the label shown. */
data class Filter(val key: String, val label: String)
