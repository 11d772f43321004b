/*
 * Creates a one-time live-TV reminder for an EPG program when its button is clicked, and saves it
 * in the background. The click is checked in order: the fragment needs a context, the program must
 * start in the future, a positive channel id must resolve, and a playlist must be active; each
 * failed check ends with a toast or nothing. The reminder is then filled from the program, its
 * channel and user preferences, and handed to `ReminderSaveTask` on the IO dispatcher. Every path
 * closes the fragment's popups.
 */
package app.ui

import android.view.View
import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import app.util.AppUtils

class ReminderClickListener2(
    val fragment: EpgFragment,
    val userId: Long,
    val program: ProgramEntry
) : View.OnClickListener {

    override fun onClick(v: View) {
        EpgFragment.epgRequestCount
        // A null context means the fragment is detached, so only the popups are closed.
        val context = fragment.context ?: run {
            fragment.dismissPopups()
            return
        }
        val programStart = program.startTime
        val programEnd = program.endTime
        val now = System.currentTimeMillis()
        // A program starting exactly now also counts as past.
        if (programStart <= now) {
            if (fragment.isAdded) AppUtils.makeToastFromResource(context, R.string.error_reminder_past_program, 0)
                .show()
            fragment.dismissPopups()
            return
        }
        val simpleProgram: SimpleProgram? = program.program as? SimpleProgram
        val parsedChannelId: Long? = simpleProgram?.channel?.id?.toLongOrNull()
        val channelNumber: Long? = fragment.resolveChannelNumber(program)?.toLong()
        // The channel's string id is tried first; if it is missing or not numeric, the fragment's
        // resolved channel number is used instead.
        val channelId: Long? = parsedChannelId ?: channelNumber
        if (channelId != null && channelId > 0) {
            val playlistId: Long = fragment.sessionManager.activePlaylistId
            // -1 marks that no playlist is active, and a reminder cannot be tied to one.
            if (playlistId == -1L) {
                if (fragment.isAdded) AppUtils.makeToastFromResource(context, R.string.error_reminder_action, 0).show()
                fragment.dismissPopups()
                return
            }
            val title: String = program.title?.let { if (it.isNotBlank()) it else null }
                ?: context.getString(R.string.reminder_program_fallback)
            // The name is taken from the channel object, then from the program's own
            // `channelName`; blank values are skipped at each step.
            val channelName: String? = simpleProgram?.channel?.let { it.name.toString() }
                ?.let { if (it.isNotBlank()) it else null }
                ?: simpleProgram?.channelName?.let { if (it.isNotBlank()) it else null }
            val channelLogoUrl: String? = simpleProgram?.channel?.logoUrl?.let { if (it.isNotBlank()) it else null }
                ?: program.logoUrl
            // Lead time in minutes, default 5, negatives clamped to 0; for example 5 becomes
            // 300000 ms.
            val leadOffsetMillis = context.getSharedPreferences("IPTVPrefs", 0).getInt("reminder_lead_time_minutes", 5)
                .coerceAtLeast(0).toLong() * 60000L
            // The schedule never falls in the past: a program starting in 2 minutes with a
            // 5-minute lead is scheduled for now.
            val leadTimeMillis = maxOf(now, programStart - leadOffsetMillis)
            // -1 for "no group selected" is stored as -999 instead.
            val effectiveGroup = if (fragment.selectedGroupId == -1L) -999L else fragment.selectedGroupId
            val useCustomGroup = fragment.contextLocked && effectiveGroup > 0L
            val entity = ReminderEntity().apply {
                this.userId = this@ReminderClickListener2.userId
                contentType = "LIVE"
                contentId = channelId.toString()
                this.playlistId = playlistId
                this.channelId = channelId
                this.groupId = effectiveGroup
                isCustomGroupContext = useCustomGroup
                this.title = title
                programStartUtcMillis = programStart
                programEndUtcMillis = programEnd
                this.channelName = channelName
                this.channelLogoUrl = channelLogoUrl
                // Stored as local time in the device's default zone, not UTC.
                scheduledAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(leadTimeMillis), ZoneId.systemDefault())
                isActive = true
                isRecurring = false
                note = null
            }
            val owner = m_2.c(fragment, "getViewLifecycleOwner(...)")
            Dispatchers.Default
            // The save runs off the main thread, and the popups below are closed without waiting
            // for it to finish.
            owner.launch(Dispatchers.IO) {
                ReminderSaveTask(fragment, userId, programStart, entity, program, context, title).run()
            }
        } else {
            if (fragment.isAdded) AppUtils.makeToastFromResource(context, R.string.toast_no_channel_found_for_program, 0)
                .show()
        }
        fragment.dismissPopups()
    }
}
