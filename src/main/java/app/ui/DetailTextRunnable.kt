/*
 * Runnable that fills the program guide detail panel: it writes the metadata string to the given
 * text view, finds the description view in the fragment's current view, sets the description there
 * and passes that view to EpgFragment.refreshText.
 */
package app.ui

import android.widget.TextView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

class DetailTextRunnable(
    private val textView: TextView?,
    private val metadata: String,
    private val fragment: EpgFragment,
    private val description: String?,
    private val mode: Int
) : Runnable {
    override fun run() {
        val r0 = textView
        // All three branches run the same steps, so the value of mode does not change what
        // happens.
        when (mode) {
            0 -> {
                r0?.text = metadata
                // Null when the fragment has no view yet; the description is then not set and
                // refreshText receives null.
                val descriptionView = fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)
                descriptionView?.text = description
                EpgFragment.refreshText(descriptionView)
            }
            1 -> {
                r0?.text = metadata
                val descriptionView = fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)
                descriptionView?.text = description
                EpgFragment.refreshText(descriptionView)
            }
            else -> {
                r0?.text = metadata
                val descriptionView = fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)
                descriptionView?.text = description
                EpgFragment.refreshText(descriptionView)
            }
        }
    }
}
