/*
 * Stores an EPG reminder from a coroutine. run looks up the profile's reminder at the programme
 * start through the fragment's DAO, then updates that reminder or inserts the new one. A failure
 * is logged and shown as a toast on the main thread.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import com.apollogroup.tvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the reminder ReminderClickListener2 built. A reminder the profile already has for the same
 * programme start is replaced, so a programme keeps one reminder.
 */
class ReminderSaveTask(
    private val fragment: EpgFragment,
    private val userId: Long,
    private val programStart: Long,
    private val entity: ReminderEntity,
    private val program: ProgramEntry,
    private val context: Context,
    private val title: String
) {
    suspend fun run() {
        try {
            val dao = fragment.reminderDao
            val existing = dao.findReminderAt(userId, programStart)
            if (existing != null) {
                // Taking the existing id makes updateReminder overwrite that row instead of adding
                // a second reminder for the same start.
                entity.id = existing.id
                dao.updateReminder(entity)
            } else {
                dao.insertReminder(entity)
            }
            Log.d("com.albevo.wave_iptv.EpgFragment", "Reminder saved for $title at $programStart")
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Reminder save failed for $title", e)
            // The toast needs the main thread, and it is skipped once the fragment is no longer
            // added.
            withContext(Dispatchers.Main) {
                if (fragment.isAdded) AppUtils.makeToastFromResource(context, R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
