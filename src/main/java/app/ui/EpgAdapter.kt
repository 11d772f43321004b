package app.ui

/**
 * Click state of the EPG guide's channel list: the screen's context, the row click callback
 * (a function of the clicked EpgItem) and the programme row holder in use.
 */
class EpgAdapter(@JvmField val context: Any?, @JvmField val onItemClick: Any?) {
    @JvmField
    var programHolder: Any? = null
}
