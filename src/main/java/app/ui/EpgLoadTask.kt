package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment

/**
 * Loads of the EPG screens, selected by kind. Kind 0 (load): the guide of the group shown is
 * requested again for the day shown. Kind 4 (run, on the assignment editor's executor): the
 * channel's EPG sources and mapping are read and handed to the editor on the main thread.
 */
class EpgLoadTask(private val target: Any, private val kind: Int) : Runnable {
    constructor(fragment: EpgFragment) : this(fragment, 0)

    fun load() {
        val fragment = target as EpgFragment
        if (!fragment.isAdded) return
        fragment.requestProgramGuide(fragment.selectedDate)
    }

    override fun run() {
        when (kind) {
            0 -> load()
            4 -> {
                val editor = target as EpgChannelAssignmentEditorFragment
                try {
                    val record = editor.repository.loadChannelDetails(
                        editor.legacyEpgUrl, editor.userId, editor.localChannelId, editor.playlistId
                    )
                    // The editor's binding reads the record's name, tvg id, source rows, preferred
                    // source, strict mode and candidates from these fields.
                    record.title = record.channelName
                    record.label = record.tvgId
                    record.payload = record.sourceRows
                    record.rank = record.preferredSourceId
                    record.enabled = record.strictMode
                    record.extra = record.candidates
                    editor.runOnUi(UiTaskRunnable(editor, record, 7))
                } catch (e: Exception) {
                    Log.e("EpgLoadTask", "EPG editor load failed", e)
                    editor.runOnUi { editor.setBusy(false) }
                }
            }
        }
    }
}
