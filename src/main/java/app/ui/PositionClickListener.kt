/*
 * Handles a click on a list row by acting on the row position captured when the listener was
 * built. Kinds 0 and 1 swap an EPG source with its neighbour above or below. Kind 2 asks for
 * confirmation before a delete. Any other kind passes the position to the row's own handler. For
 * kinds 0 to 2 the owner is treated as an EpgSourceViewHolder whose source is the
 * EpgSourcesAdvancedActivity, so it must be built with that kind of owner.
 */
package app.ui

import android.support.v4.media.session.h_2
import android.view.View
import androidx.media3.exoplayer.audio.b_2
import androidx.recyclerview.widget.RecyclerView
import app.ui.DialogConfig
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity

/**
 * Click handler bound to a list row; [kind] selects the action applied to [position].
 */
class PositionClickListener(
    private val owner: RecyclerView.Adapter<*>,
    private val position: Int,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            // Moves the row up. For example, row 3 is swapped with row 2. Checking whether the
            // indices are in range is left to swapSources.
            0 -> EpgSourcesAdvancedActivity.swapSources(
                (owner as EpgSourceViewHolder).source as EpgSourcesAdvancedActivity, position, position - 1
            )
            // Moves the row down: row 3 is swapped with row 4.
            1 -> EpgSourcesAdvancedActivity.swapSources(
                (owner as EpgSourceViewHolder).source as EpgSourcesAdvancedActivity, position, 1 + position
            )
            2 -> {
                val activity = (owner as EpgSourceViewHolder).source as EpgSourcesAdvancedActivity
                // A position that is stale or out of range shows no dialog at all.
                if (position >= 0 && position < activity.sources.size) {
                    val config = DialogConfig()
                    config.icon = R.drawable.ic_dialog_warning
                    config.title = activity.getString(R.string.epg_sources_advanced_confirm_delete_title)
                    config.message = activity.getString(R.string.epg_sources_advanced_confirm_delete_msg)
                    config.positiveText = activity.getString(R.string.epg_sources_advanced_action_delete)
                    // The dialog only asks for confirmation; the actual deletion is done by the
                    // positive action, which gets the activity and the position captured here.
                    config.positiveAction = b_2(activity, position, 6)
                    config.negativeText = activity.getString(R.string.btn_annuler)
                    config.cancelable = true
                    h_2.showDialog(activity, config)
                }
            }
            else -> ((owner as OptionViewHolder).clickHandler as (Int) -> Unit).invoke(position)
        }
    }
}
