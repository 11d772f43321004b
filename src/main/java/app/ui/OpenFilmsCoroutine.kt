/*
 * Starts FilmsActivity from the fragment's context and does nothing if the fragment has no
 * context. With a group, it adds the group's originalName and a "films" content type as extras;
 * without one, no extras are added.
 */
package app.ui

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class OpenFilmsCoroutine(
    private val fragment: EpgFragment,
    private val group: GroupEntity?
) {
    /**
     * Opens the Films Activity.
     */
    fun run() {
        val context = fragment.context ?: return

        val intent = Intent(context, FilmsActivity::class.java).apply {
            if (group != null) {
                putExtra("initialGroup", group.originalName)
                putExtra("initialContentType", "films")
            }
        }
        fragment.startActivity(intent)
    }
}
