package app.ui

/** A screen that selects the row at a clicked position (ClickDispatcher kind 26). */
interface SelectionOwner {
    fun selectPosition(position: Int)
}
