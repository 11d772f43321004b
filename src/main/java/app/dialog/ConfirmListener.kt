package app.dialog

/** Called when the user confirms a dialog (TaggedHolder kinds 15, 18 and the subtitle search). */
interface ConfirmListener {
    fun onConfirm()
}
