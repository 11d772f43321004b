package app.ui

/** Receives one guide item (a channel or programme) found by a background lookup. */
fun interface EpgItemCallback {
    fun invoke(item: Any?)
}
