package app.ui

/** A list adapter whose first row can take the focus: its items, in row order. */
interface RowFocusHelper {
    val items: List<*>
}
