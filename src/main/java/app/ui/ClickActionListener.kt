/*
 * Runs one of five click actions picked by mode, reading inputs from untyped fields that each
 * constructor fills in its own order and that onClick casts back per mode. Modes 0 and 1 check a
 * new group name and start the rename off the main thread. Modes 2 and 3 queue a favorite change
 * for a film or a series. Any other mode stores auto-framerate settings for the player. A field
 * whose type does not match the mode throws ClassCastException at click time.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import app.dialog.AppDialog
import java.util.concurrent.Executors
import app.util.MultiHelper
import app.util.PlaybackDeviceQuirks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click handler shared by several dialogs and menus; [mode] selects which action runs.
 */
class ClickActionListener private constructor(
    val mode: Int,
    val input: Any?,
    val owner: Any?,
    val value: Any?,
    val entity: Any?,
    val dialog: Any?
) : View.OnClickListener {

    /**
     * Fixes mode 1: the edit text goes to input, the activity to owner, the current name to value
     * and the group to entity.
     */
    constructor(dialog: AlertDialog, editText: EditText?, activity: FilmsActivity, group: GroupEntity, currentName: String) :
        this(1, editText, activity, currentName, group, dialog)

    /**
     * Takes mode last, unlike the primary constructor, so callers must pass fields typed as the
     * chosen branch casts them.
     */
    constructor(input: Any?, owner: Any?, value: Any?, entity: Any?, dialog: Any?, mode: Int) :
        this(mode, input, owner, value, entity, dialog)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val epgFragment = owner as EpgFragment
                val originalName = value as String
                val group = entity as GroupEntity
                val editText = input as EditText?

                val newName = editText?.text?.toString()?.trim() ?: ""

                // A blank or unchanged name only shows a toast and leaves the dialog open; a null
                // edit text gives an empty name, which counts as blank.
                when {
                    newName.isBlank() -> {
                        m_2.p(epgFragment, R.string.toast_le_nom_ne_peut, epgFragment.requireContext(), Toast.LENGTH_SHORT)
                    }
                    newName == originalName -> {
                        m_2.p(epgFragment, R.string.toast_le_nouveau_nom_est_identique_a_lancien, epgFragment.requireContext(), Toast.LENGTH_SHORT)
                    }
                    else -> {
                        val groupId = group.id
                        // The dialog is dismissed even when this check fails, so a detached
                        // fragment or a group id of zero or below closes it without renaming.
                        if (epgFragment.isAdded && groupId > 0) {
                            // Scroll suppression is extended before the IO coroutine starts, and
                            // the coroutine belongs to the view lifecycle scope, so it is
                            // cancelled when the view is destroyed.
                            epgFragment.extendScrollSuppression()
                            epgFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                renameGroupCoroutine(epgFragment, groupId, newName)
                            }
                        }
                        (dialog as AlertDialog).dismiss()
                    }
                }
            }
            1 -> {
                val activity = owner as FilmsActivity
                val editText = input as EditText?
                val newName = editText?.text?.let { m_2.g(editText) } ?: ""

                // Unlike mode 0, the name comes from m_2.g and is checked with isEmpty, not
                // isBlank.
                when {
                    newName.isEmpty() -> m_2.q(activity, R.string.toast_le_nom_ne_peut, activity, Toast.LENGTH_SHORT)
                    newName == (value as String) -> m_2.q(activity, R.string.toast_le_nouveau_nom_est_identique_a_lancien, activity, Toast.LENGTH_SHORT)
                    else -> {
                        val groupId = (entity as GroupEntity).id
                        if (groupId > 0) {
                            activity.isSchedulingLoad = true
                            val now = SystemClock.uptimeMillis()
                            // maxOf keeps a later deadline: at uptime 10000, a deadline of 12000
                            // stays 12000 and a deadline of 5000 becomes 10900.
                            activity.autoScrollDeadline = maxOf(activity.autoScrollDeadline, now + 900L)
                            activity.groupAdapter2?.let { adapter ->
                                val target = SystemClock.uptimeMillis() + maxOf(0L, 900L)
                                // The adapter's lastGroupId takes an uptime value here and only
                                // moves forward, to 900 ms past the current uptime.
                                if (target > adapter.lastGroupId) adapter.lastGroupId = target
                            }
                            // An open executor is reused; a null or shut-down one is replaced by a
                            // new single-thread executor stored on the activity, so later renames
                            // queue behind this one.
                            val exec = activity.executor?.takeIf { !it.isShutdown }
                                ?: Executors.newSingleThreadExecutor().also { activity.executor = it }
                            exec.execute(GroupActionRunnable(activity, groupId, newName, 1))
                        }
                        (dialog as AlertDialog).dismiss()
                    }
                }
            }
            2 -> {
                val activity = (input as MyWaveFragment).let { it.activity as? FilmsActivity }
                // Without a FilmsActivity host nothing is queued, but the options are still
                // dismissed.
                if (activity != null) {
                    // owner carries the current favorite state: true queues task mode 0 and false
                    // task mode 5, then updateFavorite gets the flipped state.
                    val isFav = owner as Boolean
                    val ctx = value as Context
                    val film = entity as FilmEntity
                    val db = FavoriteManager.getInstance(ctx)
                    if (isFav) db.executor.execute(FavoriteTask(db, film.localId, mode = 0))
                    else db.executor.execute(FavoriteTask(db, film.localId, mode = 5))
                    activity.updateFavorite(dialog, !isFav)
                }
                (input as MyWaveFragment).dismissOptions()
            }
            3 -> {
                val activity = (input as MyWaveFragment).let { it.activity as? FilmsActivity }
                if (activity != null) {
                    val isFav = owner as Boolean
                    val ctx = value as Context
                    val serie = entity as SerieEntity
                    val db = FavoriteManager.getInstance(ctx)
                    if (isFav) db.executor.execute(FavoriteTask(db, serie.seriesId, mode = 1))
                    else db.executor.execute(FavoriteTask(db, serie.seriesId, mode = 4))
                    activity.updateFavorite(dialog, !isFav)
                }
                (input as MyWaveFragment).dismissOptions()
            }
            else -> {
                val player = input as VideoPlayerActivity_TV
                // Only the first element of the LongArray passed as dialog is read, as the current
                // switch delay.
                val currentBuffer = (dialog as LongArray)[0]
                val tvDialog = owner as AppDialog?
                val autoFramerateToggle = value as Switch

                try {
                    val enabled = autoFramerateToggle.isChecked
                    val mode = if (enabled) 1 else 0
                    val multiHelper = MultiHelper.getInstance(player)
                    (multiHelper.primary as SharedPreferences).edit().putInt("auto_framerate_mode_tv", MultiHelper.normalizeFramerateMode(mode)).apply()
                    // Only 1000, 3000 and 5000 ms are kept; any other value, such as 2000, is
                    // stored as 3000.
                    val normalizedBuffer = if (currentBuffer == 1000L || currentBuffer == 3000L || currentBuffer == 5000L) currentBuffer else 3000L
                    (multiHelper.primary as SharedPreferences).edit().putLong("auto_framerate_switch_delay_ms", normalizedBuffer).apply()
                    // The ad state flag is true only when the toggle is on and
                    // PlaybackDeviceQuirks flags the current stream; a null adState skips this.
                    player.adState?.autoFramerateActive = enabled && PlaybackDeviceQuirks.isNvidiaUnsafeStream(player, player.currentUrl2)

                    if (enabled) {
                        // Turning auto mode on removes the manual framerate entry from default
                        // preferences before enabling it.
                        player.getManualFramerateKey()?.let { PreferenceManager.getDefaultSharedPreferences(player).edit().remove(it).apply() }
                        player.setAutoFramerate(true)
                    } else {
                        // The saved rate is read before auto mode is switched off; if one exists
                        // it is saved and applied, otherwise the manual entry is removed and auto
                        // framerate is reset.
                        val savedRate = player.loadSavedFrameRate()
                        player.setAutoFramerate(false)
                        if (savedRate != null) {
                            player.saveResolutionPreference(savedRate)
                            player.applyFrameRate(savedRate)
                        } else {
                            player.getManualFramerateKey()?.let { PreferenceManager.getDefaultSharedPreferences(player).edit().remove(it).apply() }
                            player.resetAutoFramerate()
                        }
                    }

                    (entity as Switch?)?.let { player.setTopMetadataOverlayEnabled(it.isChecked) }
                } catch (e: Exception) {
                    // Any exception is logged and not rethrown, and the finally block still closes
                    // the dialog if it is showing.
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la validation du dialogue auto-framerate", e)
                } finally {
                    if (tvDialog?.isShowing == true) tvDialog.dismiss()
                }
            }
        }
    }
}
