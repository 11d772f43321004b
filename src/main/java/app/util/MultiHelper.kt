/*
 * MultiHelper is one class whose behaviour is chosen by the integer kind set at construction, with
 * two untyped slots, primary and second, that each member casts to what it needs. The Context
 * constructor turns any kind other than 12 or 13 into a preference holder over the "IdPrefs"
 * store. That holder migrates master playback keys into VOD and TV keys, loads a live, ordered
 * list of search keywords, and backs the getters and setters below. Other kinds hold a database
 * and delete statement (deleteById), a cancel flag and update engine (the progress callbacks), a
 * fragment or activity with a group (onAction), or a string pair (equals, hashCode). The
 * companion's getInstance keeps one shared kind-0 preference holder.
 */
package app.util

import com.albevo.wave_iptv.FilmsActivity
import common.EpgDismissListener
import app.ui.FilmGroupDismissListener
import core.ContextStore
import progress.ProgressCallback
import updates.UpdateEngine
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.SharedSQLiteStatement
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.SqlStatementProvider
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.EnumMap
import java.util.EnumSet
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Multi-purpose holder; [kind] selects which role the two slots [primary] and [second] play.
 */
class MultiHelper : ActionListener, ContinueWatchingDao, ProgressCallback {

    /**
     * Fixed at construction. Only onAction, equals, hashCode and toString check it. Every other
     * member casts primary and second to the type it needs, so calling it on an instance built for
     * another kind fails with ClassCastException or NullPointerException.
     */
    @JvmField
    val kind: Int

    /**
     * Holds, by kind, the SharedPreferences for preference kinds, the AppDatabase_Impl for kind
     * 24, the EpgFragment for kind 15, the GroupEntity for kind 16, the clicked View for
     * onAction's default branch, or the optional AtomicBoolean read by shouldContinue.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Holds, by kind, the keyword LiveData for preference kinds, the SqlStatementProvider for kind
     * 24, the UpdateEngine for onProgress, the GroupEntity for kind 15, or the FilmsActivity for
     * kind 16 and onAction's default branch.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kinds 12 and 13 fetch a DAO from the AppDatabase singleton with !!, so a null database
     * throws NullPointerException here. Every other kind value becomes a preference holder.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                // The application context is stored in second and is also the one used to open the
                // database.
                val appContext = context.applicationContext
                second = appContext
                primary = AppDatabase.getInstance(appContext)!!.watchHistoryDao()
            }
            13 -> {
                primary = ContextStore(context, 1)
                second = AppDatabase.getInstance(context)!!.groupDao()
            }
            else -> {
                // The LiveData starts as an empty list and is filled at the end of this branch.
                // LiveData.setValue must run on the main thread, so this constructor and
                // addSearchKeyword must too.
                val keywords = MutableLiveData<List<String>>(ArrayList<String>())
                second = keywords
                primary = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE)
                val prefs = primary as SharedPreferences

                // MIGRATION: Copier l'ancienne clé mère vers les deux nouvelles clés si elles n'existent pas encore
                val hasMaster = prefs.contains("auto_resolution_enabled")
                val hasVod = prefs.contains("auto_resolution_enabled_vod")
                val hasTv = prefs.contains("auto_resolution_enabled_tv")
                // Copies only into split keys that are missing, so an existing split value is
                // never overwritten. Example: master true, VOD key present, TV key absent, so only
                // the TV key is written, as true.
                if (hasMaster && (!hasVod || !hasTv)) {
                    val oldEnabled = prefs.getBoolean("auto_resolution_enabled", false)
                    val editor = prefs.edit()
                    if (!hasVod) editor.putBoolean("auto_resolution_enabled_vod", oldEnabled)
                    if (!hasTv) editor.putBoolean("auto_resolution_enabled_tv", oldEnabled)
                    editor.apply()
                }
                val hasMasterFps = prefs.contains("auto_framerate_mode")
                val hasVodFps = prefs.contains("auto_framerate_mode_vod")
                val hasTvFps = prefs.contains("auto_framerate_mode_tv")
                if (hasMasterFps && (!hasVodFps || !hasTvFps)) {
                    // The old mode is normalized before copying, so a stored 2 lands as 1 in both
                    // new keys.
                    val oldMode = normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
                    val editor = prefs.edit()
                    if (!hasVodFps) editor.putInt("auto_framerate_mode_vod", oldMode)
                    if (!hasTvFps) editor.putInt("auto_framerate_mode_tv", oldMode)
                    editor.apply()
                }

                // The returned set is only read, never changed in place. The code copies it into
                // new lists.
                val saved = prefs.getStringSet("search_keywords", HashSet()) ?: HashSet()
                val list = orderedKeywords(prefs, saved)
                keywords.setValue(list)
            }
        }
    }

    /**
     * Kind 24 keeps the database in primary and, in second, the statement provider that deleteById
     * acquires.
     */
    constructor(database: AppDatabase_Impl) {
        this.kind = 24
        primary = database
        SqlStatementProvider(database, 17)
        second = SqlStatementProvider(database, 18)
        ChannelInsertAdapter(database, 9)
        ChannelUpdateAdapter(database, 9)
    }

    constructor(any: Any?, secondary: Any?, markPos: Int) {
        // kind is taken from markPos. The slots are not type-checked here, so a mismatch appears
        // only at the primary cast.
        this.kind = markPos
        this.primary = any
        this.second = secondary
    }

    /**
     * Takes second before primary. As in the three-argument constructor, kind comes from markPos.
     */
    constructor(secondary: Any?, any: Any?, marker: Boolean, markPos: Int) {
        this.kind = markPos
        this.second = secondary
        this.primary = any
    }

    /**
     * The clock overlay, deinterlace and MBAFF flags default to false when unset. Autoplay below
     * defaults to true.
     */
    val isPlayerClockOverlayEnabled: Boolean
        get() = (primary as SharedPreferences).getBoolean("player_clock_overlay_enabled", false)

    val isAutoplayEnabled: Boolean
        get() = (primary as SharedPreferences).getBoolean("autoplay_enabled", true)

    val isForceDeinterlaceEnabled: Boolean
        get() = (primary as SharedPreferences).getBoolean("force_deinterlace_enabled", false)

    val isMbaffWorkaroundEnabled: Boolean
        get() = (primary as SharedPreferences).getBoolean("mbaff_workaround_enabled", false)

    /**
     * Once the TV key exists, it alone decides. Otherwise the legacy key is read, and only a true
     * legacy value leads to the call with the TV key and true. A false legacy value makes no call,
     * so later reads keep falling back to the legacy key.
     */
    val isPreferSoftwareAudioDecoders: Boolean
        get() {
            val prefs = primary as SharedPreferences
            if (prefs.contains("prefer_software_audio_decoders_tv")) {
                return prefs.getBoolean("prefer_software_audio_decoders_tv", false)
            }
            val legacy = prefs.getBoolean("prefer_software_audio_decoders", false)
            if (legacy) {
                androidx.media3.exoplayer.audio.m_2.o(prefs, "prefer_software_audio_decoders_tv", true)
            }
            return legacy
        }

    /**
     * Same lookup order as the audio getter, with the video keys.
     */
    val isPreferSoftwareVideoDecoders: Boolean
        get() {
            val prefs = primary as SharedPreferences
            if (prefs.contains("prefer_software_video_decoders_tv")) {
                return prefs.getBoolean("prefer_software_video_decoders_tv", false)
            }
            val legacy = prefs.getBoolean("prefer_software_video_decoders", false)
            if (legacy) {
                androidx.media3.exoplayer.audio.m_2.o(prefs, "prefer_software_video_decoders_tv", true)
            }
            return legacy
        }

    /**
     * The master key is used only while the VOD key is absent and the master key is present. In
     * every other case the VOD key decides, defaulting to false.
     */
    val isAutoResolutionEnabled: Boolean
        get() {
            val prefs = primary as SharedPreferences
            if (!prefs.contains("auto_resolution_enabled_vod") && prefs.contains("auto_resolution_enabled")) {
                return prefs.getBoolean("auto_resolution_enabled", false)
            }
            return prefs.getBoolean("auto_resolution_enabled_vod", false)
        }

    /**
     * Both paths normalize. Example: no VOD key and master stored as 2 gives 1. A stored VOD value
     * of 7 gives 0.
     */
    val framerateModeVod: Int
        get() {
            val prefs = primary as SharedPreferences
            if (!prefs.contains("auto_framerate_mode_vod") && prefs.contains("auto_framerate_mode")) {
                return normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
            }
            return normalizeFramerateMode(
                prefs.getInt("auto_framerate_mode_vod", 0)
            )
        }

    /**
     * Same fallback as framerateModeVod, with the TV key.
     */
    val framerateModeTv: Int
        get() {
            val prefs = primary as SharedPreferences
            if (!prefs.contains("auto_framerate_mode_tv") && prefs.contains("auto_framerate_mode")) {
                return normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
            }
            return normalizeFramerateMode(
                prefs.getInt("auto_framerate_mode_tv", 0)
            )
        }

    val isAudioPassthroughEnabled: Boolean
        get() = (primary as SharedPreferences).getBoolean("audio_passthrough_enabled", false)

    fun setAudioPassthroughEnabled(enabled: Boolean) {
        androidx.media3.exoplayer.audio.m_2.o(primary as SharedPreferences, "audio_passthrough_enabled", enabled)
    }

    /**
     * Returned as stored, with no normalization or range check, defaulting to 0.
     */
    val hdrModeVod: Int
        get() {
            val prefs = primary as SharedPreferences
            return prefs.getInt("hdr_mode_vod", 0)
        }

    /**
     * Only 95, 98, 99 and 100 are accepted. Any other stored value, such as 90, reads as 98, which
     * is also the default.
     */
    val autoplayEpisodeThresholdPercent: Int
        get() {
            val prefs = primary as SharedPreferences
            val saved = prefs.getInt("autoplay_episode_threshold_percent", 98)
            return when (saved) {
                95, 98, 99, 100 -> saved
                else -> 98
            }
        }

    /**
     * Normalized before storing, so passing 2 stores 1, and passing 5 or -1 stores 0.
     */
    fun setFramerateModeVod(mode: Int) {
        (primary as SharedPreferences).edit()
            .putInt("auto_framerate_mode_vod", normalizeFramerateMode(mode))
            .apply()
    }

    /**
     * Not clamped when read. Values stay within 0..100 only when written through
     * setPlayerClockOverlayAlpha.
     */
    val playerClockOverlayAlpha: Int
        get() = (primary as SharedPreferences).getInt("player_clock_overlay_alpha", 80)

    /**
     * Returned as stored with default 1. No range check is applied.
     */
    val playerClockOverlayPosition: Int
        get() = (primary as SharedPreferences).getInt("player_clock_overlay_position", 1)

    /**
     * Clamped on read as well as on write, so a stored 5 reads as 2 and a stored -3 reads as 0.
     */
    val playerClockOverlaySize: Int
        get() {
            val size = (primary as SharedPreferences).getInt("player_clock_overlay_size", 1)
            return size.coerceIn(0, 2)
        }

    fun setPlayerClockOverlayEnabled(enabled: Boolean) {
        androidx.media3.exoplayer.audio.m_2.o(primary as SharedPreferences, "player_clock_overlay_enabled", enabled)
    }

    /**
     * Example: 150 is stored as 100, and -10 as 0.
     */
    fun setPlayerClockOverlayAlpha(alpha: Int) {
        (primary as SharedPreferences).edit()
            .putInt("player_clock_overlay_alpha", alpha.coerceIn(0, 100))
            .apply()
    }

    fun setPlayerClockOverlaySize(size: Int) {
        (primary as SharedPreferences).edit()
            .putInt("player_clock_overlay_size", size.coerceIn(0, 2))
            .apply()
    }

    /**
     * Blank or whitespace-only input is ignored, and the stored keyword is the trimmed text. An
     * existing copy is removed first, so re-adding moves it to the front. Example: the list is [a,
     * b] and " b " is added, giving [b, a].
     */
    fun addSearchKeyword(keyword: String) {
        if (keyword.trim().isEmpty()) return
        val cleanKeyword = keyword.trim()
        val prefs = primary as SharedPreferences
        val savedSet = prefs.getStringSet("search_keywords", HashSet()) ?: HashSet()
        val keywordSet = LinkedHashSet(orderedKeywords(prefs, savedSet))
        keywordSet.remove(cleanKeyword)
        val keywordList = ArrayList(keywordSet)

        keywordList.add(0, cleanKeyword)
        // Caps the list at 30 entries. When a new keyword pushes it to 31, the last and oldest
        // entry is dropped.
        val trimmedList: List<String> = if (keywordList.size > 30) keywordList.subList(0, 30) else keywordList
        // The set and the JSON order are written in one edit, so orderedKeywords later sees a
        // matching pair.
        prefs.edit().putStringSet("search_keywords", LinkedHashSet(trimmedList)).putString("search_keywords_order", org.json.JSONArray(trimmedList).toString()).apply()
        (second as MutableLiveData<List<String>>).setValue(trimmedList)
    }

    /**
     * Logs at verbose level, then forwards the message and percent to UpdateEngine.reportProgress
     * with the engine held in second.
     */
    override fun onProgress(percent: Int, message: String) {
        Log.v("UpdateEngine", "[M3U][EPG] " + message + " (" + percent + "%)")
        UpdateEngine.reportProgress(second as UpdateEngine, message, percent)
    }

    /**
     * A null primary means there is no cancel flag, so only thread interruption stops the work.
     * isInterrupted only reads the interrupt flag and does not clear it.
     */
    override fun shouldContinue(): Boolean {
        val cancelled = primary as AtomicBoolean?
        if (cancelled != null && cancelled.get()) {
            return false
        }
        return !Thread.currentThread().isInterrupted
    }

    /**
     * assertNotMainThread makes Room throw when this is called on the main thread. The outer
     * finally returns the statement to the provider even if the delete throws. If
     * setTransactionSuccessful is not reached, endTransaction rolls the delete back.
     */
    override fun deleteById(id: Long) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotMainThread()
        val statement: SharedSQLiteStatement = second as SqlStatementProvider
        val stmt: SupportSQLiteStatement = statement.acquire()
        // Statement parameters are 1-based, so index 1 is the primary placeholder.
        stmt.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(stmt)
        }
    }

    /**
     * No kind does anything after an action finishes.
     */
    override fun onActionFinished() {
    }

    /**
     * Kinds 15 and 16 open a three-item group menu, and every other kind switches the films screen
     * to its favourites view.
     */
    override fun onAction() {
        when (kind) {
            15 -> {
                val fragment = primary as EpgFragment
                // Nothing happens while the fragment is not added, because requireContext would
                // throw when it is not attached.
                if (fragment.isAdded) {
                    val items = arrayOf<CharSequence>(
                        fragment.getString(R.string.btn_renommer),
                        fragment.getString(R.string.prefs_epg_action_buttons_mode_hidden),
                        fragment.getString(R.string.group_order_title)
                    )
                    val builder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                    val group = second as GroupEntity
                    val dialog: Dialog = builder.setTitle(fragment.groupDisplayName(group))
                        .setItems(items, androidx.media3.ui.o_2(fragment, group, 3))
                        .setNegativeButton(R.string.text_annuler, null).create()
                    dialog.setOnDismissListener(EpgDismissListener(fragment, group, 0))
                    fragment.dialogOpenCount++
                    fragment.cancelCallback(fragment.pendingRefresh)
                    // Also raises the input guard to now plus 1200 ms, but only if that is later
                    // than its current value, so a longer block is never shortened. Example:
                    // uptime 5000 with blockedUntil 7000 gives 6200, so the guard stays at 7000.
                    fragment.blockNavigationFor(1200L)
                    val guard = fragment.inputGuard
                    if (guard != null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val until = Math.max(0L, 1200L) + uptimeMillis
                        if (until > guard.blockedUntil) {
                            guard.blockedUntil = until
                        }
                    }
                    // The background drawable is applied after show(), and only if the dialog has
                    // a window.
                    dialog.show()
                    val window: Window? = dialog.window
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.drawable.rounded_dialog_background)
                    }
                }
            }
            16 -> {
                // The slots are reversed compared with kind 15: the group is in primary and the
                // activity is in second.
                val activity = second as FilmsActivity
                val items = arrayOf<CharSequence>(
                    activity.getString(R.string.btn_renommer),
                    activity.getString(R.string.prefs_epg_action_buttons_mode_hidden),
                    activity.getString(R.string.group_order_title)
                )
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val group = primary as GroupEntity
                val dialog: Dialog = builder.setTitle(activity.getGroupDisplayName(group))
                    .setItems(items, androidx.media3.ui.o_2(activity, group, 5))
                    .setNegativeButton(R.string.text_annuler, null).create()
                dialog.setOnDismissListener(FilmGroupDismissListener(activity, group, 0))
                // The activity's own block is raised to at least now plus 900 ms. Example: now
                // 10000 and inputBlockedUntil 9500 gives 10900, while a stored 11500 is kept. The
                // guard below gets now plus 1200 ms.
                activity.openDialogCount++
                val uptimeMillis = SystemClock.uptimeMillis()
                activity.inputBlockedUntil = Math.max(activity.inputBlockedUntil, uptimeMillis + 900L)
                val guard = activity.inputGuard
                if (guard != null) {
                    val now = SystemClock.uptimeMillis()
                    val until = Math.max(0L, 1200L) + now
                    if (until > guard.blockedUntil) {
                        guard.blockedUntil = until
                    }
                }
                dialog.show()
                dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_dialog_background)
            }
            else -> {
                // The log label is chosen by identity comparison against the two adapters, so any
                // other adapter is logged as "inconnu".
                val activity = second as FilmsActivity
                Log.d(
                    "FadeMove",
                    "\ud83d\udd04 Click sur Favoris - Acc\u00e8s accord\u00e9 - Adaptateur actuel: " +
                            if (activity.recyclerView.adapter === activity.filmsAdapter) "adapter principal"
                            else if (activity.recyclerView.adapter === activity.historyAdapter) "historyAdapter"
                            else "inconnu"
                )
                // Content type and group are reset and the content reloaded before the favourites
                // flags are set and showFavorites runs.
                activity.contentType = "films"
                activity.currentGroup = "all"
                activity.reloadContent()
                // For this kind, primary is the button that was clicked.
                val favoritesButton = primary as View
                activity.lastFocusedView = favoritesButton
                favoritesButton.requestFocus()
                activity.isFavoritesView = true
                activity.isHistoryView = false
                activity.showFavorites()
                // Each indicator may be null and is updated only when present: favourites are
                // shown and history is hidden.
                val favoritesIndicator = activity.favoritesIndicator
                if (favoritesIndicator != null) {
                    favoritesIndicator.visibility = View.VISIBLE
                }
                val historyIndicator = activity.historyIndicator
                if (historyIndicator != null) {
                    historyIndicator.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only kind 14 compares by value. Strings are matched pairwise, with two nulls counting as
     * equal. A kind-14 instance never equals an instance of another kind, and all other kinds use
     * identity.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            14 -> {
                var result = false
                // Kind 14 is a pair of strings; it equals another kind-14 pair with the same two.
                if (other is MultiHelper && other.kind == 14) {
                    val otherFirst = other.primary
                    val ownFirst = primary as String?
                    if (otherFirst === ownFirst || otherFirst != null && otherFirst == ownFirst) {
                        val ownSecond = second as String?
                        val otherSecond = other.second
                        if (otherSecond === ownSecond || otherSecond != null && otherSecond == ownSecond) {
                            result = true
                        }
                    }
                }
                return result
            }
            else -> return super.equals(other)
        }
    }

    /**
     * Consistent with equals for kind 14, and a null slot contributes 0. Example: ("x", null)
     * hashes to "x".hashCode(). Swapped pairs share a hash without being equal.
     */
    override fun hashCode(): Int {
        when (kind) {
            14 -> {
                val ownFirst = primary as String?
                val firstHash = ownFirst?.hashCode() ?: 0
                val ownSecond = second as String?
                return firstHash xor (ownSecond?.hashCode() ?: 0)
            }
            else -> return super.hashCode()
        }
    }

    /**
     * Kind 8 prints the map in primary, kind 14 prints both slots, and kind 20 prints primary as a
     * URL. Other kinds use the default form.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> (primary as Map<*, *>).toString()
            14 -> "Pair{" + primary + " " + second + "}"
            20 -> "Request{url=" + primary + "}"
            else -> super.toString()
        }
    }

    companion object {

        @JvmField
        var instance: MultiHelper? = null

        @JvmStatic
        fun isNotBlank(s: String?): Boolean {
            return s != null && s.trim().isNotEmpty()
        }

        /** Maps modes 1 and 2 to 1, everything else to 0. */
        @JvmStatic
        fun normalizeFramerateMode(mode: Int): Int = when (mode) {
            1, 2 -> 1
            else -> 0
        }

        /**
         * The saved search keywords, most recent first. The stored set keeps no order, so the
         * order is stored beside it; a keyword it doesn't list comes last.
         */
        @JvmStatic
        fun orderedKeywords(prefs: SharedPreferences, saved: Set<String>): ArrayList<String> {
            // A missing order string is read as an empty array. Listed keywords come first,
            // skipping any that are no longer saved or already added. The rest follow in the set's
            // iteration order. Example: order [c, a, z] with saved {a, b, c} gives [c, a, b].
            val order = org.json.JSONArray(prefs.getString("search_keywords_order", null) ?: "[]")
            val list = ArrayList<String>()
            for (i in 0 until order.length()) order.optString(i).let { if (it in saved && it !in list) list.add(it) }
            for (keyword in saved) if (keyword !in list) list.add(keyword)
            return list
        }

        @JvmStatic
        fun firstNotBlank(primary: String?, secondary: String?): String? {
            return if (primary != null && primary.trim().isNotEmpty()) primary else secondary
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MultiHelper {
            if (instance == null) {
                instance = MultiHelper(context.applicationContext, 0)
            }
            return instance!!
        }

        /** [value], or [fallback] when it is null. */
        @JvmStatic
        fun valueOrDefault(value: String?, fallback: String): String = value ?: fallback

    }

    /** Push-snapshot kind (26, built by MultiDaoImpl's sync client): the episode DAO; else null. */
    @JvmField
    var episodeDao: Any? = null
}
