/*
 * Routes search-field, confirmation-dialog and revoke-result callbacks to one stored payload
 * object, with an integer kind choosing the behaviour where a callback has more than one. The
 * Context constructor fixes kind 13 and stores the playlist sync mapping DAO used by
 * deleteSyncMappings; the other constructor takes any payload and kind. The search callbacks cast
 * the payload to the group management screen, onConfirm branches on kind, and onRevokeResult
 * expects a subscription manager. Calling a method whose payload type does not match throws
 * ClassCastException.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import app.auth.SubscriptionManager
import app.dialog.ConfirmListener
import app.lookup.AccessCodeError
import app.ui.ResultWrapper
import app.widget.QueryTextListener
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import java.util.ArrayList

/**
 * Holds a single [payload] whose meaning is selected by [kind]; each callback
 * below assumes the payload type that its kind was constructed with.
 * Library kinds (AppCompat menu panels, ViewPager2 accessibility paging, event counters, Glide
 * cache keys, Retrofit/Gson types and calls, Lottie network cache, Material FAB hiding, leanback
 * focus restore, object pools, Tink keys) dropped: no project caller.
 */
class TaggedHolder : ConfirmListener, QueryTextListener, ui.GroupChangesListener {

    /**
     * Only 15 and 18 get their own onConfirm branch; every other value takes the subtitle-search
     * path.
     */
    @JvmField
    val kind: Int

    @JvmField
    var payload: Any? = null

    /** The payload under the name some callers read. */
    val value: Any?
        get() = payload

    constructor(context: Context) {
        kind = 13
        // The !! throws NullPointerException if getInstance yields null.
        payload = AppDatabase.getInstance(context)!!.playlistSyncMappingDao()
    }

    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * A null query is searched as an empty string, and surrounding whitespace is trimmed before
     * the search runs.
     */
    override fun applyFilter(query: String?) {
        (payload as CustomGroupManagementActivity).runSearch(query?.trim() ?: "", true)
    }

    /**
     * Deletes by playlist id, one call per mapping, so mappings sharing a playlist trigger
     * repeated deletes for that id.
     */
    fun deleteSyncMappings(userId: Long) {
        val dao = payload as PlaylistSyncMappingDao
        val mappings = dao.getMappings(userId)
        if (mappings.isEmpty()) {
            return
        }
        // The cast throws if the DAO returns a list that is not an ArrayList; null entries are
        // skipped.
        @Suppress("UNCHECKED_CAST")
        for (mapping in mappings as ArrayList<PlaylistSyncMappingEntity?>) {
            if (mapping == null) continue
            dao.deleteByPlaylist(mapping.playlistId)
        }
    }

    override fun onQuerySubmit(query: String?): Boolean {
        val activity = payload as CustomGroupManagementActivity
        activity.runSearch(query?.trim() ?: "", true)
        // After searching, the keyboard is hidden and focus is cleared from both the search view
        // and its inner text field.
        activity.dismissKeyboard(true, false, activity.searchView.findFocus())
        activity.searchView.clearFocus()
        val searchText = activity.searchView.findViewById<EditText>(R.id.search_src_text)
        searchText?.clearFocus()
        activity.searchView.isActivated = false
        // Returning true reports the submit as handled.
        return true
    }

    fun onDismiss() {
        // Nothing to do for any kind.
    }

    override fun onConfirm() {
        when (kind) {
            15 -> onCopyActiveFilm()
            18 -> {
                val fragment = payload as RemoteControlMappingFragment
                // The flag is set before the mappings are cleared; the later steps then run in
                // order: load defaults, save, refresh the list, show the message.
                fragment.restoringDefaults = true
                fragment.clearMappings()
                fragment.loadDefaultMappings()
                fragment.saveMappings()
                fragment.refreshMappingList()
                fragment.showRestoredMessage()
            }
            else -> {
                val activity = payload as VideoPlayerActivity
                // Playback is paused before the loading indicator and toast appear, and only then
                // does the subtitle search start.
                activity.pausePlayback()
                activity.showSubtitleLoading(true)
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_searching), Toast.LENGTH_SHORT).show()
                activity.searchSubtitles(activity.subtitleQuery, true)
            }
        }
    }

    private fun onCopyActiveFilm() {
        val activity = payload as FilmsActivity
        // These fields are set before the group manager launches.
        activity.filterActive = true
        activity.detailView = activity.drawerMenuButton
        activity.openedGroupManager = true
        val intent = Intent(activity, CustomGroupManagementActivity::class.java).apply {
            putExtra("extra_group_type", "VOD")
            putExtra("extra_entrypoint", "entry_films")
        }
        activity.startActivity(intent)
    }

    /**
     * NOT_FOUND counts as success. PERMISSION_DENIED and EXPIRED also mark the state updated and
     * refresh, but still post an error message. In each error path, ordinals 1, 2 and 4 select the
     * unavailable message and any other ordinal selects the failed message.
     */
    fun onRevokeResult(result: ResultWrapper) {
        val status = result.value as AccessCodeError
        val controller = payload as SubscriptionManager
        if (status == AccessCodeError.NOT_FOUND) {
            controller.setUpdated(true)
            controller.refresh()
            controller.statusMessage.postValue(controller.context.getString(R.string.fire_revoke_device_success))
        } else {
            val unavailable = R.string.fire_revoke_device_unavailable
            if (status != AccessCodeError.PERMISSION_DENIED && status != AccessCodeError.EXPIRED) {
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                controller.statusMessage.postValue(controller.context.getString(messageId))
            } else {
                controller.setUpdated(true)
                controller.refresh()
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                controller.statusMessage.postValue(controller.context.getString(messageId))
            }
        }
        // Every branch reaches this line and clears the in-progress flag, unless a cast above
        // throws first.
        controller.revokeInProgress.postValue(false)
    }


}
