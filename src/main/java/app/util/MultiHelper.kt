package app.util

import actionmode.ActionMode
import actionmode.ActionModeCallback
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
import androidx.emoji2.text.v_2
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.c1_2
import androidx.recyclerview.widget.g2_2
import androidx.viewpager.widget.ViewPager
import appcompat.ActionModeAnimListener
import appcompat.AppCompatCallback
import appcompat.AppCompatDelegateImpl
import bitmappool.BitmapPool
import bytes.Buffer
import bytes.ByteString
import calls.CallAdapter
import calls.Callback
import calls.ExecutorCallbackCall
import calls.OkHttpCall
import calls.Response
import calls.Utils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.entity.GroupEntity
import common.DaoStatement
import common.EpgDismissListener
import common.FilmsDismissListener
import common.InsertionAdapter
import common.RequestBuilder
import common.TypeSelectorFactory
import common.UpdateAdapter
import common.ValueWrapper
import core.ContextStore
import app.mediator.Status
import decoding.DecodeCallbacks
import decoding.RecyclableBufferedInputStream
import emojimeta.MetadataItem
import emojirepo.MetadataRepo
import guards.Guards
import headers.HeadersBuilder
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import instantiation.ErrorFactory
import instantiation.ReflectiveFactory
import introspection.ReflectionHelper
import json.JsonEscapes
import menus.MenuBuilder
import pairs.ObjectPair
import progress.ProgressCallback
import roomdb.RoomDatabase
import shared.CollectionFactory
import sqlite.SupportSQLiteStatement
import store.CompactMap
import streams.ExceptionPassthroughInputStream
import support.SwitchFactory
import tokens.TypeToken
import updates.UpdateEngine
import urls.HttpUrl
import viewcompat.ApplyInsetsHelper
import viewcompat.OnApplyWindowInsetsListener
import viewcompat.ViewCompat
import viewcompat.ViewPropertyAnimatorCompat
import viewcompat.WindowInsetsCompat
import workid.WorkGenerationalId
import worktoken.StartStopToken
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
 * Multi-purpose holder; [kind] selects which role the two slots [first] and [second] play.
 */
class MultiHelper : OnApplyWindowInsetsListener, DecodeCallbacks, ActionListener, ActionModeCallback,
    ContinueWatchingDao, CallAdapter, HttpCallback, ProgressCallback {

    /**
     * Fixed at construction. Only onAction, equals, hashCode and toString check it. Every other
     * member casts first and second to the type it needs, so calling it on an instance built for
     * another kind fails with ClassCastException or NullPointerException.
     */
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            23 -> {
                // Nothing in this file reads these two slots for kind 23.
                first = AtomicReference<Any?>()
                second = CompactMap(0)
            }
            29 -> {
                // For kind 29, this object is the lock for the map in second. removeById,
                // getOrCreate, containsId and removeByWorkSpecId all synchronize on it, so the map
                // itself needs no thread safety.
                first = Any()
                second = LinkedHashMap<WorkGenerationalId, StartStopToken>()
            }
            else -> {
                // Any kind not listed above gets two fresh Rects. The ViewPager constructor sets
                // kind 6 itself and does not pass through here.
                first = Rect()
                second = Rect()
            }
        }
    }

    constructor(kind: Int, marker: Boolean) {
        // Both slots stay null, so any member that dereferences or casts them fails until they are
        // assigned.
        this.kind = kind
    }

    constructor(metadataRepo: MetadataRepo, spanFactory: SwitchFactory, glyphChecker: androidx.emoji2.text.d_2) {
        this.kind = 3
        first = metadataRepo
        second = glyphChecker
    }

    constructor(status: Status?, value: Any?) {
        this.kind = 1
        Guards.checkNotNull(status, "status")
        first = status
        second = value
    }

    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                // Kind 12 keeps the application context rather than the given one, so the instance
                // does not hold on to an Activity.
                val appContext = context.applicationContext
                second = appContext
                first = AppDatabase.getInstance(appContext).historyDao()
            }
            13 -> {
                first = ContextStore(context, 1)
                second = AppDatabase.getInstance(context).groupDao()
            }
            else -> {
                // Kind 0, which getInstance uses, lands in this branch.
                val keywords: MutableLiveData = MutableLiveData(ArrayList<String>())
                second = keywords
                first = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE)
                val prefs = first as SharedPreferences

                // MIGRATION: Copier l'ancienne clé mère vers les deux nouvelles clés si elles n'existent pas encore
                val hasMaster = prefs.contains("auto_resolution_enabled")
                val hasVod = prefs.contains("auto_resolution_enabled_vod")
                val hasTv = prefs.contains("auto_resolution_enabled_tv")
                // Copies the legacy key only into the split keys that are still absent. A value
                // already stored there is never overwritten, and the legacy key is kept, so the
                // getters' fallbacks can still read it. Once both split keys exist, this block
                // does nothing.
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
                    // Normalized before copying, so a legacy value of 2 is stored as 1 in both
                    // split keys, and 3 is stored as 0.
                    val oldMode = normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
                    val editor = prefs.edit()
                    if (!hasVodFps) editor.putInt("auto_framerate_mode_vod", oldMode)
                    if (!hasTvFps) editor.putInt("auto_framerate_mode_tv", oldMode)
                    editor.apply()
                }

                // A missing key yields an empty list, so a fresh install starts with no keywords.
                val saved = prefs.getStringSet("search_keywords", HashSet()) ?: HashSet()
                val list = ArrayList(saved)
                keywords.setValue(list)
            }
        }
    }

    constructor(callback: c1_2) {
        this.kind = 5
        first = callback
        // This object is shared. findNextFocusable and checkViewVisibility overwrite its fields on
        // every call.
        val flags = g2_2()
        flags.a = 0
        second = flags
    }

    constructor(pager: ViewPager) {
        this.kind = 6
        second = pager
        first = Rect()
    }

    constructor(database: AppDatabase_Impl) {
        this.kind = 24
        first = database
        DaoStatement(database, 17)
        // deleteById reuses this statement.
        second = DaoStatement(database, 18)
        InsertionAdapter(database, 9)
        UpdateAdapter(database, 9)
    }

    constructor(builder: RequestBuilder) {
        this.kind = 20
        first = builder.url as HttpUrl
        val headers = builder.headers as HeadersBuilder
        second = ValueWrapper(headers)
    }

    constructor(any: Any?, secondary: Any?, markPos: Int) {
        // kind is taken from markPos. The slots are not type-checked here, so a mismatch appears
        // only at the first cast.
        this.kind = markPos
        this.first = any
        this.second = secondary
    }

    constructor(secondary: Any?, any: Any?, marker: Boolean, markPos: Int) {
        this.kind = markPos
        // marker is ignored. The only difference from the three-argument form is the parameter
        // order.
        this.second = secondary
        this.first = any
    }

    fun removeById(id: WorkGenerationalId): StartStopToken? {
        synchronized(first!!) {
            return (second as MutableMap<WorkGenerationalId, StartStopToken>).remove(id)
        }
    }

    fun getOrCreate(id: WorkGenerationalId): StartStopToken {
        synchronized(first!!) {
            val map = second as MutableMap<WorkGenerationalId, StartStopToken>
            var w = map[id]
            if (w == null) {
                w = StartStopToken(id)
                map[id] = w
            }
            return w
        }
    }

    fun containsId(id: WorkGenerationalId): Boolean {
        synchronized(first!!) {
            return (second as MutableMap<WorkGenerationalId, StartStopToken>).containsKey(id)
        }
    }

    fun removeByWorkSpecId(workSpecId: String): List<StartStopToken> {
        synchronized(first!!) {
            val workSpecIdsInternal = second as MutableMap<WorkGenerationalId, StartStopToken>

            // Work objects to be removed
            val removed = LinkedHashMap<WorkGenerationalId, StartStopToken>()

            // Collect every generation that belongs to the work spec
            for ((key, value) in workSpecIdsInternal) {
                // Matches are collected first and removed in a second pass. Removing from the map
                // while iterating over it would throw ConcurrentModificationException.
                if (key.workSpecId == workSpecId) {
                    removed[key] = value
                }
            }

            // Remove all collected work objects
            for (key in removed.keys) {
                (second as MutableMap<WorkGenerationalId, StartStopToken>).remove(key)
            }

            // Return removed work items
            return removed.values.toList()
        }
    }

    fun hasGlyph(
        sequence: CharSequence, start: Int, end: Int,
        rasterizer: androidx.emoji2.text.o_2
    ): Boolean {
        // The check runs only while c is 0. After that, the stored 1 or 2 is returned without
        // touching the Paint again.
        if (rasterizer.c == 0) {
            val glyphChecker = second as androidx.emoji2.text.d_2
            val item: MetadataItem = rasterizer.c()
            val offset = item.offset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            val builderHolder = androidx.emoji2.text.d_2.b
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val builder = builderHolder.get() as StringBuilder
            // The builder is reused across calls, so text left over from the previous check must
            // be cleared.
            builder.setLength(0)
            var i = start
            // end is exclusive. For start 2 and end 4, the characters at 2 and 3 are tested.
            while (i < end) {
                builder.append(sequence[i])
                i++
            }
            val paint: Paint = glyphChecker.a
            val text = builder.toString()
            // 2 = glyph present, 1 = glyph missing
            rasterizer.c = if (paint.hasGlyph(text)) 2 else 1
        }
        return rasterizer.c == 2
    }

    fun findNextFocusable(
        start: Int, end: Int,
        direction: Int, preferredDirection: Int
    ): View? {
        val root = first as c1_2
        // This local shadows the property first for the rest of the method.
        val first = root.d()
        val last = root.c()
        // The scan runs from start toward end, with end exclusive. For start 5 and end 2 it visits
        // 5, 4 and 3. When start equals end, the loop never runs and null is returned.
        val step = if (end > start) 1 else -1
        var preferred: View? = null

        var i = start
        while (i != end) {
            val child = root.b.w(i)
            val childStart = root.b(child)
            val childEnd = root.a(child)
            val c2 = second as g2_2
            c2.b = first
            c2.c = last
            c2.d = childStart
            c2.e = childEnd

            // The first child matching these flags is returned immediately
            if (direction != 0) {
                c2.a = direction
                if (c2.a()) {
                    return child
                }
            }
            // Otherwise the last child matching these flags is kept as fallback
            if (preferredDirection != 0) {
                c2.a = preferredDirection
                if (c2.a()) {
                    preferred = child
                }
            }

            i += step
        }

        return preferred
    }

    @Throws(RemoteException::class)
    fun sendMessage(what: Int, args: Bundle?, reply: Messenger?) {
        // Message.obtain takes the message from the shared pool instead of allocating a new one.
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = 1
        msg.data = args
        msg.replyTo = reply
        (first as Messenger).send(msg)
    }

    fun checkViewVisibility(view: View): Boolean {
        val root = first as c1_2
        val first = root.d()
        val last = root.c()
        val viewStart = root.b(view)
        val viewEnd = root.a(view)
        val c2 = second as g2_2
        c2.b = first
        c2.c = last
        c2.d = viewStart
        c2.e = viewEnd
        c2.a = 0x6003
        return c2.a()
    }

    val isPlayerClockOverlayEnabled: Boolean
        get() = (first as SharedPreferences).getBoolean("player_clock_overlay_enabled", false)

    val isAutoplayEnabled: Boolean
        get() = (first as SharedPreferences).getBoolean("autoplay_enabled", true)

    val isForceDeinterlaceEnabled: Boolean
        get() = (first as SharedPreferences).getBoolean("force_deinterlace_enabled", false)

    val isMbaffWorkaroundEnabled: Boolean
        get() = (first as SharedPreferences).getBoolean("mbaff_workaround_enabled", false)

    val isPreferSoftwareAudioDecoders: Boolean
        get() {
            val prefs = first as SharedPreferences
            // The tv key wins whenever it exists, even when it is false.
            if (prefs.contains("prefer_software_audio_decoders_tv")) {
                return prefs.getBoolean("prefer_software_audio_decoders_tv", false)
            }
            val legacy = prefs.getBoolean("prefer_software_audio_decoders", false)
            // Only a true legacy value leads to the m_2.o call. A false one leaves nothing written
            // here, so this fallback runs again on every read.
            if (legacy) {
                androidx.media3.exoplayer.audio.m_2.o(prefs, "prefer_software_audio_decoders_tv", true)
            }
            return legacy
        }

    val isPreferSoftwareVideoDecoders: Boolean
        get() {
            val prefs = first as SharedPreferences
            if (prefs.contains("prefer_software_video_decoders_tv")) {
                return prefs.getBoolean("prefer_software_video_decoders_tv", false)
            }
            val legacy = prefs.getBoolean("prefer_software_video_decoders", false)
            if (legacy) {
                androidx.media3.exoplayer.audio.m_2.o(prefs, "prefer_software_video_decoders_tv", true)
            }
            return legacy
        }

    val isAutoResolutionEnabled: Boolean
        get() {
            val prefs = first as SharedPreferences
            // The legacy key counts only while the vod key is absent.
            if (!prefs.contains("auto_resolution_enabled_vod") && prefs.contains("auto_resolution_enabled")) {
                return prefs.getBoolean("auto_resolution_enabled", false)
            }
            return prefs.getBoolean("auto_resolution_enabled_vod", false)
        }

    val framerateModeVod: Int
        get() {
            val prefs = first as SharedPreferences
            // Both paths are normalized, so the result is always 0 or 1.
            if (!prefs.contains("auto_framerate_mode_vod") && prefs.contains("auto_framerate_mode")) {
                return normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
            }
            return normalizeFramerateMode(
                prefs.getInt("auto_framerate_mode_vod", 0)
            )
        }

    val framerateModeTv: Int
        get() {
            val prefs = first as SharedPreferences
            if (!prefs.contains("auto_framerate_mode_tv") && prefs.contains("auto_framerate_mode")) {
                return normalizeFramerateMode(prefs.getInt("auto_framerate_mode", 0))
            }
            return normalizeFramerateMode(
                prefs.getInt("auto_framerate_mode_tv", 0)
            )
        }

    fun setAudioPassthroughEnabled(enabled: Boolean) {
        androidx.media3.exoplayer.audio.m_2.o(first as SharedPreferences, "audio_passthrough_enabled", enabled)
    }

    val hdrModeVod: Int
        get() {
            val prefs = first as SharedPreferences
            return prefs.getInt("hdr_mode_vod", 0)
        }

    val autoplayEpisodeThresholdPercent: Int
        get() {
            val prefs = first as SharedPreferences
            val saved = prefs.getInt("autoplay_episode_threshold_percent", 98)
            // Only these four values are accepted. Anything else, such as 97 or 0, reads as 98.
            return when (saved) {
                95, 98, 99, 100 -> saved
                else -> 98
            }
        }

    fun setFramerateModeVod(mode: Int) {
        (first as SharedPreferences).edit()
            .putInt("auto_framerate_mode_vod", normalizeFramerateMode(mode))
            .apply()
    }

    val playerClockOverlayAlpha: Int
        get() = (first as SharedPreferences).getInt("player_clock_overlay_alpha", 80)

    val playerClockOverlayPosition: Int
        get() = (first as SharedPreferences).getInt("player_clock_overlay_position", 1)

    val playerClockOverlaySize: Int
        get() {
            val size = (first as SharedPreferences).getInt("player_clock_overlay_size", 1)
            // The value is also clamped on read, so a stored 5 comes back as 2.
            return size.coerceIn(0, 2)
        }

    fun setPlayerClockOverlayEnabled(enabled: Boolean) {
        androidx.media3.exoplayer.audio.m_2.o(first as SharedPreferences, "player_clock_overlay_enabled", enabled)
    }

    fun setPlayerClockOverlayAlpha(alpha: Int) {
        (first as SharedPreferences).edit()
            .putInt("player_clock_overlay_alpha", alpha.coerceIn(0, 100))
            .apply()
    }

    fun setPlayerClockOverlaySize(size: Int) {
        (first as SharedPreferences).edit()
            .putInt("player_clock_overlay_size", size.coerceIn(0, 2))
            .apply()
    }

    fun addSearchKeyword(keyword: String) {
        // Blank or whitespace-only input changes nothing.
        if (keyword.trim().isEmpty()) return
        val cleanKeyword = keyword.trim()
        val prefs = first as SharedPreferences
        val savedSet = prefs.getStringSet("search_keywords", HashSet()) ?: HashSet()
        // The set is copied before it is changed, because the set returned by getStringSet must
        // not be modified.
        val keywordSet = LinkedHashSet(savedSet)
        // Removing the keyword before reinserting it at index 0 moves a repeated search to the
        // front instead of duplicating it. The match is case-sensitive.
        keywordSet.remove(cleanKeyword)
        val keywordList = ArrayList(keywordSet)

        keywordList.add(0, cleanKeyword)
        // The list is capped at 30 entries. With 30 saved keywords and a new one, the oldest
        // (last) entry is dropped.
        val trimmedList: List<String> = if (keywordList.size > 30) keywordList.subList(0, 30) else keywordList
        prefs.edit().putStringSet("search_keywords", LinkedHashSet(trimmedList)).apply()
        (second as MutableLiveData).k(trimmedList)
    }

    fun createConstructor(typeToken: TypeToken): com.google.gson.internal.k_2 {
        val type = typeToken.type
        val instanceCreators = first as Map<*, *>
        // No instance creator type survives, so any registered creator fails the cast.
        if (instanceCreators[type] != null) {
            throw ClassCastException()
        }
        val rawType = typeToken.rawType
        if (instanceCreators[rawType] != null) {
            throw ClassCastException()
        }

        var constructor: com.google.gson.internal.k_2? = null
        // Enum collections are handled before the no-arg constructor lookup.
        if (EnumSet::class.java.isAssignableFrom(rawType)) {
            constructor = TypeIndexedFactory(type, 8)
        } else if (rawType == EnumMap::class.java) {
            constructor = TypeSelectorFactory(type, 6)
        }
        if (constructor != null) {
            return constructor
        }

        com.google.gson.internal.d_2.e(second as List<*>)

        var defaultConstructor: com.google.gson.internal.k_2? = null
        // Abstract types skip the constructor lookup and fall through to the collection and map
        // defaults below.
        if (!Modifier.isAbstract(rawType.modifiers)) {
            var declaredConstructor: Constructor<*>? = null
            try {
                declaredConstructor = rawType.getDeclaredConstructor()
            } catch (_: NoSuchMethodException) {
            }

            if (declaredConstructor != null) {
                var error: String?
                try {
                    declaredConstructor.isAccessible = true
                    error = null
                } catch (e: Exception) {
                    error = "Failed making constructor '" + ReflectionHelper.constructorToString(declaredConstructor) + "' " +
                            "accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter " +
                            "for its declaring type: " + e.message
                }
                defaultConstructor = if (error != null) {
                    ValueWrapper(error, 10)
                } else {
                    ReflectiveFactory(declaredConstructor, 10)
                }
            }
        }
        // A concrete class with a no-arg constructor uses that constructor, even when it is a
        // collection or map.
        if (defaultConstructor != null) {
            return defaultConstructor
        }

        // Choose a collection or map implementation based on the requested type.
        constructor = null
        if (Collection::class.java.isAssignableFrom(rawType)) {
            if (SortedSet::class.java.isAssignableFrom(rawType)) {
                constructor = CollectionFactory(11)
            } else if (Set::class.java.isAssignableFrom(rawType)) {
                constructor = SwitchFactory(12)
            } else if (Queue::class.java.isAssignableFrom(rawType)) {
                constructor = CollectionFactory(12)
            } else {
                constructor = SwitchFactory(13)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType)) {
                constructor = CollectionFactory(13)
            } else if (ConcurrentMap::class.java.isAssignableFrom(rawType)) {
                constructor = SwitchFactory(14)
            } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                constructor = CollectionFactory(14)
            } else if (type !is ParameterizedType
                || String::class.java.isAssignableFrom(
                    com.google.gson.internal.d_2.g(com.google.gson.internal.d_2.a(type.actualTypeArguments[0]))
                )
            ) {
                constructor = CollectionFactory(15)
            } else {
                constructor = SwitchFactory(15)
            }
        }
        if (constructor != null) {
            return constructor
        }

        // Only interfaces and abstract classes reach this error. Any other class falls back to
        // ReflectiveFactory without a constructor.
        val error: String? = getInstantiationError(rawType)
        if (error != null) {
            return ErrorFactory(error, 8)
        }
        return ReflectiveFactory(rawType, 9)
    }

    override fun onProgress(percent: Int, message: String) {
        Log.v("UpdateEngine", "[M3U][EPG] " + message + " (" + percent + "%)")
        UpdateEngine.reportProgress(second as UpdateEngine, message, percent)
    }

    override fun shouldContinue(): Boolean {
        // A null flag means only the thread's interrupt status is checked.
        val cancelled = first as AtomicBoolean?
        if (cancelled != null && cancelled.get()) {
            return false
        }
        // isInterrupted reads the interrupt flag without clearing it, unlike Thread.interrupted().
        return !Thread.currentThread().isInterrupted
    }

    override fun deleteById(id: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        // The database call must not run on the main thread.
        database.assertNotMainThread()
        val statement: com.google.crypto.tink.internal.g_2 = second as DaoStatement
        val stmt: SupportSQLiteStatement = statement.a()
        // Statement parameters are 1-based, so index 1 is the first placeholder.
        stmt.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                // endTransaction always runs. The delete is committed only if
                // setTransactionSuccessful was reached.
                database.endTransaction()
            }
        } finally {
            // This runs even when the update or the transaction throws.
            statement.l(stmt)
        }
    }

    override fun onObtainBounds() {
        val stream = first as RecyclableBufferedInputStream
        synchronized(stream) {
            stream.markLimit = stream.buf.size
        }
    }

    override fun onDecodeComplete(bitmap: Bitmap?, pool: BitmapPool) {
        val exception = (second as ExceptionPassthroughInputStream).exception
        if (exception != null) {
            // The bitmap goes back to the pool before the exception is rethrown, so a failed
            // decode does not lose it.
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw exception
        }
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return (first as ActionModeCallback).onActionItemClicked(mode, item)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: MenuBuilder): Boolean {
        return (first as ActionModeCallback).onCreateActionMode(mode, menu)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: MenuBuilder): Boolean {
        val subDecor: ViewGroup = (second as AppCompatDelegateImpl).subDecor
        ApplyInsetsHelper.requestApplyInsets(subDecor)
        return (first as ActionModeCallback).onPrepareActionMode(mode, menu)
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        (first as ActionModeCallback).onDestroyActionMode(mode)
        val delegate = second as AppCompatDelegateImpl
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            val running: ViewPropertyAnimatorCompat? = delegate.fadeAnim
            if (running != null) {
                // Any running fade is cancelled before a new one starts, so only one animation
                // drives the view.
                running.cancel()
            }
            val fadeOut = ViewCompat.animate(delegate.actionModeView)
            fadeOut.alpha(0.0f)
            delegate.fadeAnim = fadeOut
            fadeOut.setListener(ActionModeAnimListener(this, 2))
        }
        (delegate.appCompatCallback as AppCompatCallback).onSupportActionModeFinished(delegate.actionMode)
        delegate.actionMode = null
        ApplyInsetsHelper.requestApplyInsets(delegate.subDecor)
        delegate.updateBackInvokedCallbackState()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val applied = ViewCompat.onApplyWindowInsets(view, insets)
        // Consumed insets are passed on unchanged, and the children are not visited.
        if (applied.impl.isConsumed()) {
            return applied
        }
        // The Rect in first is overwritten on every call.
        val rect = first as Rect
        rect.left = applied.getSystemWindowInsetLeft()
        rect.top = applied.getSystemWindowInsetTop()
        rect.right = applied.getSystemWindowInsetRight()
        rect.bottom = applied.getSystemWindowInsetBottom()
        val pager: ViewGroup = second as ViewPager
        val childCount = pager.childCount
        // Every child sees the full insets. The result keeps, per side, the smallest value a child
        // returns. With a top inset of 48, children returning 0 and 48 give a top of 0.
        for (i in 0 until childCount) {
            val childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied)
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left)
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top)
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right)
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom)
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom)
    }

    override fun responseType(): Type {
        return first as Type
    }

    override fun adapt(call: OkHttpCall): Any {
        // Without an executor, the call is returned unchanged.
        val executor = second as Executor?
        return if (executor != null) ExecutorCallbackCall(executor, call) else call
    }

    override fun onActionFinished() {
    }

    override fun onAction() {
        when (kind) {
            15 -> {
                val fragment = first as EpgFragment
                // requireContext throws when the fragment is not attached, so the dialog is built
                // only while it is added.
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
                    fragment.blockNavigationFor(1200L)
                    val guard = fragment.inputGuard
                    if (guard != null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        // The guard is only extended, never shortened. At uptime 10000, until
                        // becomes 11200. A guard already blocked until 12000 keeps that value.
                        val until = Math.max(0L, 1200L) + uptimeMillis
                        if (until > guard.blockedUntil) {
                            guard.blockedUntil = until
                        }
                    }
                    dialog.show()
                    val window: Window? = dialog.window
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.drawable.rounded_dialog_background)
                    }
                }
            }
            16 -> {
                // The slots are reversed compared with kind 15: the group is in first and the
                // activity is in second.
                val activity = second as FilmsActivity
                val items = arrayOf<CharSequence>(
                    activity.getString(R.string.btn_renommer),
                    activity.getString(R.string.prefs_epg_action_buttons_mode_hidden),
                    activity.getString(R.string.group_order_title)
                )
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val group = first as GroupEntity
                val dialog: Dialog = builder.setTitle(activity.groupDisplayName(group))
                    .setItems(items, androidx.media3.ui.o_2(activity, group, 5))
                    .setNegativeButton(R.string.text_annuler, null).create()
                dialog.setOnDismissListener(FilmsDismissListener(activity, group, 0))
                activity.dialogOpenCount++
                val uptimeMillis = SystemClock.uptimeMillis()
                // Keys are blocked for 900 ms, while the input guard is extended by 1200 ms.
                activity.blockKeysUntil = Math.max(activity.blockKeysUntil, uptimeMillis + 900L)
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
                val activity = second as FilmsActivity
                Log.d(
                    "FadeMove",
                    "\ud83d\udd04 Click sur Favoris - Acc\u00e8s accord\u00e9 - Adaptateur actuel: " +
                            if (activity.contentGrid.adapter === activity.mainAdapter) "adapter principal"
                            else if (activity.contentGrid.adapter === activity.historyAdapter) "historyAdapter"
                            else "inconnu"
                )
                activity.setContentType("films")
                activity.currentCategory = "all"
                activity.reloadContent()
                // For this kind, first is the button that was clicked.
                val favoritesButton = first as View
                activity.focusedMenuItem = favoritesButton
                favoritesButton.requestFocus()
                activity.favoritesMode = true
                activity.historyMode = false
                activity.updateFavoritesUi(true)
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

    override fun onResponse(p0: HttpCall, p1: HttpResponse) {
        val callback = first as Callback
        val call = second as OkHttpCall
        val response: Response
        try {
            // A parse failure is reported through onFailure, and onResponse is then skipped.
            response = call.parseResponse(p1)
        } catch (e: Throwable) {
            // Every throwable first goes through Utils.throwIfFatal. Whatever it lets through is
            // printed and not rethrown to the HTTP layer.
            Utils.throwIfFatal(e)
            try {
                callback.onFailure(call, e)
            } catch (t: Throwable) {
                Utils.throwIfFatal(t)
                t.printStackTrace()
            }
            return
        }
        try {
            callback.onResponse(call, response)
        } catch (e: Throwable) {
            Utils.throwIfFatal(e)
            e.printStackTrace()
        }
    }

    override fun onFailure(call: HttpCall, t: IOException) {
        try {
            (first as Callback).onFailure(second as OkHttpCall, t)
        } catch (e: Throwable) {
            Utils.throwIfFatal(e)
            e.printStackTrace()
        }
    }

    override fun equals(other: Any?): Boolean {
        when (kind) {
            14 -> {
                var result = false
                // Kind 14 compares against an ObjectPair, not against another MultiHelper.
                if (other is ObjectPair) {
                    val otherFirst = other.first
                    val ownFirst = first as String?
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

    override fun hashCode(): Int {
        when (kind) {
            14 -> {
                val ownFirst = first as String?
                val firstHash = ownFirst?.hashCode() ?: 0
                val ownSecond = second as String?
                return firstHash xor (ownSecond?.hashCode() ?: 0)
            }
            else -> return super.hashCode()
        }
    }

    override fun toString(): String {
        return when (kind) {
            8 -> (first as Map<*, *>).toString()
            14 -> "Pair{" + first + " " + second + "}"
            // Only the url is shown. The headers in second are not printed.
            20 -> "Request{url=" + first + "}"
            else -> super.toString()
        }
    }

    companion object {

        @JvmField
        var instance: MultiHelper? = null

        @JvmStatic
        fun isNotBlank(s: String?): Boolean {
            // A string of only whitespace counts as blank.
            return s != null && s.trim().isNotEmpty()
        }

        /** Maps modes 1 and 2 to 1, everything else to 0. */
        @JvmStatic
        fun normalizeFramerateMode(mode: Int): Int = when (mode) {
            1, 2 -> 1
            else -> 0
        }

        @JvmStatic
        fun firstNotBlank(primary: String?, secondary: String?): String? {
            // secondary is returned as-is, even when it is null or blank.
            return if (primary != null && primary.trim().isNotEmpty()) primary else secondary
        }

        @JvmStatic
        fun getInstantiationError(c: Class<*>): String? {
            val modifiers: Int = c.modifiers
            if (Modifier.isInterface(modifiers)) {
                return ("Interfaces can't be instantiated! Register an InstanceCreator"
                        + " or a TypeAdapter for this type. Interface name: " + c.name)
            }
            if (Modifier.isAbstract(modifiers)) {
                return ("Abstract classes can't be instantiated! Register an InstanceCreator"
                        + " or a TypeAdapter for this type. Class name: " + c.name)
            }
            return null
        }

        @JvmStatic
        fun deleteEmojiSpanOnKey(
            editable: Editable,
            event: KeyEvent,
            forwardDelete: Boolean,
        ): Boolean {
            // Any modifier key, such as Shift or Alt, leaves the key to the default handling.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val selStart = Selection.getSelectionStart(editable)
            val selEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor qualifies. A real selection is left to the default handling.
            if (selStart == -1 || selEnd == -1 || selStart != selEnd) {
                return false
            }
            val spans: Array<v_2>? = editable.getSpans(selStart, selEnd, v_2::class.java)
            if (spans == null || spans.isEmpty()) {
                return false
            }
            for (span in spans) {
                val spanStart: Int = editable.getSpanStart(span)
                val spanEnd: Int = editable.getSpanEnd(span)
                // The whole span is deleted when forward delete sits at its start, when backspace
                // sits at its end, or when the cursor is strictly inside it. For a span at 3..5
                // with the cursor at 5, backspace deletes 3..5.
                if ((forwardDelete && spanStart == selStart) ||
                    (!forwardDelete && spanEnd == selStart) ||
                    (selStart > spanStart && selStart < spanEnd)
                ) {
                    editable.delete(spanStart, spanEnd)
                    // The method stops after the first span it deletes.
                    return true
                }
            }
            return false
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MultiHelper {
            if (instance == null) {
                // The singleton keeps the application context, not the given one.
                instance = MultiHelper(context.applicationContext, 0)
            }
            return instance!!
        }

        @JvmStatic
        fun toJsonArray(vararg s: String): MultiHelper {
            try {
                // Each entry is the JSON-quoted form of the string
                val qs = arrayOfNulls<ByteString>(s.size)
                val b = Buffer()
                for (i in s.indices) {
                    val value = s[i]
                    val replacements = JsonEscapes.replacementChars
                    b.writeByte(34)
                    val length = value.length
                    var last = 0
                    // Runs of characters between escapes are copied with a single substring write.
                    for (j in 0 until length) {
                        val ch = value[j]
                        val replacement: String
                        // Characters below 0x80 are replaced only when the table has an entry for
                        // them. U+2028 and U+2029 are always escaped, and all other non-ASCII
                        // characters are copied as they are.
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code] ?: continue
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        if (last < j) {
                            b.writeUtf8Substring(last, j, value)
                        }
                        b.writeUtf8(replacement)
                        last = j + 1
                    }
                    if (last < length) {
                        b.writeUtf8Substring(last, length, value)
                    }
                    b.writeByte(34)
                    // This discards the opening delimiter, so each stored ByteString holds the
                    // escaped text plus only the closing delimiter. For "ab", 4 bytes are written
                    // and 3 are kept.
                    b.readByte()
                    // Reading the whole size empties the buffer for the next entry.
                    qs[i] = b.readByteString(b.size)
                }
                return MultiHelper(s.clone(), Guards.optionsOf(qs), 28)
            } catch (e: IOException) {
                // Any IOException is turned into an unchecked AssertionError, so callers need no
                // throws clause.
                throw AssertionError(e)
            }
        }
    }
}
