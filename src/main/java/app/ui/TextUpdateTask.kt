package app.ui

import com.albevo.wave_iptv.EpgFragment

/**
 * Tâche de mise à jour du label de recherche
 */
class TextUpdateTask(private val fragment: EpgFragment, private val text: String?) {
    fun update() {
        // Does nothing when the label is absent; a null text clears it.
        fragment.searchLabel?.let { label ->
            label.text = text ?: ""
        }
    }
}
