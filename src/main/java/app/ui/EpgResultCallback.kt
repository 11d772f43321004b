package app.ui

/** Receives the result of a guide load (a list or a map of programmes). */
fun interface EpgResultCallback {
    fun invoke(result: Any?)
}
