package app.ui

import com.albevo.wave_iptv.EpgFragment

/**
 * Callbacks of the integrated menu's group list when it is built as a fallback for the drawer.
 * Kind 14: a group was chosen; 15: a group got the focus (its channels are read ahead); 16: long
 * press on a group. They act like EpgGridClickHandler's kinds 0, 1 and 2.
 */
class ResultHandler(private val fragment: EpgFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            14 -> EpgGridClickHandler(fragment, 0).invoke(arg)
            15 -> EpgGridClickHandler(fragment, 1).invoke(arg)
            else -> EpgGridClickHandler(fragment, 2).invoke(arg)
        }
    }
}
