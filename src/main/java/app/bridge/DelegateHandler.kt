package app.bridge

import app.data.dao.c0_2
import a5.q_2
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.app.x_2
import androidx.leanback.widget.e_2
import androidx.leanback.widget.i0_2
import androidx.leanback.widget.l_2
import androidx.media3.exoplayer.audio.m_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.viewpager2.widget.ViewPager2
import cc.a3_2
import cc.t2_2
import com.apollogroup.tvplayer.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.internal.k_2
import com.google.gson.internal.p_2
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import framerate.AutoFramerateController
import app.sync.g_2
import i.z_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.Collections
import java.util.TreeMap
import app.bridge.b_2
import ke.f_2
import ke.q0
import n.w_2
import o.n0_2
import search.SearchIndexListener
import app.util.SearchIndexManager
import u4.i_2
import ui.ActivityTask
import ui.DisplayMode
import ui.FavoritesSync
import ui.MediaPreloadProvider
import ui.PostedTask
import v0.t1_2
import v0.u_2
import w0.n_2

@Suppress("UNCHECKED_CAST")
class DelegateHandler(target: Any?, @JvmField val kind: Int) :
    x_2, l_2, e_2, i0_2, a3_2, k_2<Any?>, i_2, n_2, u_2,
    SearchIndexListener, ValueEventListener, h9.l_2, w_2,
    f_2<Any?>,
    u7.a_2,
    n2.b_2,
    n0_2
{
    @JvmField
    var target: Any? = target

    // Kind 6 starts with no target, and 8 with a HashMap. Kind 11 gets the 8-byte buffer used by
    // d, 29 the ordered map used by addMigrations, and any other kind a q_2 built with 500L.
    constructor(kind: Int) : this(
        when (kind) {
            6 -> null
            8 -> HashMap<Any?, Any?>()
            11 -> ByteBuffer.allocate(8)
            29 -> LinkedHashMap<Any?, Any?>()
            else -> q_2(500L)
        },
        kind
    )

    companion object {
        @JvmStatic
        fun requireEmpty(list: List<*>) {
            val iterator = list.iterator()
            if (iterator.hasNext()) {
                throw m_2.e(iterator)
            }
        }

        /** Builds the cache file name; names that are too long are replaced by their MD5 hex digest. */
        @JvmStatic
        fun cacheFileName(url: String, extension: b_2, temporary: Boolean): String {
            var suffix = extension.a
            if (temporary) {
                suffix = ".temp" + suffix
            }
            var name = url.replace(Regex("\\W+"), "")
            val maxLength = 242 - suffix.length
            if (name.length > maxLength) {
                val digest: MessageDigest
                try {
                    digest = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5 the name is cut to the limit instead of being hashed, so two
                    // long urls sharing a prefix map to the same file.
                    name = name.substring(0, maxLength)
                    return g_2.p("lottie_cache_", name, suffix)
                }
                val bytes = digest.digest(name.toByteArray(Charset.defaultCharset()))
                val builder = StringBuilder()
                for (b in bytes) {
                    // Formatting a Byte with %02x adds 256 to negative values, so every byte gives
                    // exactly two hex digits. A 16-byte MD5 digest therefore becomes a
                    // 32-character name.
                    builder.append(String.format("%02x", b))
                }
                name = builder.toString()
            }
            return g_2.p("lottie_cache_", name, suffix)
        }
    }

    private fun doNothing() {
    }

    // A plain file at the directory's path is deleted so the directory can be created there. The
    // mkdirs result is not checked.
    fun networkCacheDir(): File {
        val provider = target as b4.d_2
        val file = File(provider.a.cacheDir, "lottie_network_cache")
        if (file.isFile) {
            file.delete()
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun pauseGlobalIndexing(reason: String) {
        val manager = target as SearchIndexManager
        synchronized(manager.lock) {
            manager.isStopped = true
        }
        Log.d("SearchIndexManager", "Indexation FTS globale en pause reason=$reason")
    }

    fun resumeGlobalIndexing(reason: String) {
        val manager = target as SearchIndexManager
        // Pending ids are copied under the lock, but the database lookups and scheduling run after
        // it is released. A playlist added to pending meanwhile waits for the next resume.
        val pending = synchronized(manager.lock) {
            manager.isStopped = false
            ArrayList<Long?>(manager.pendingScopesByPlaylist.keys)
        }
        Log.d(
            "SearchIndexManager",
            m_2.l("Indexation FTS globale reprise reason=", reason, " pendingPlaylists=").append(pending.size).toString()
        )
        for (playlistId in pending) {
            // Null, non-positive or already-indexing ids are left in pending untouched. Ids whose
            // playlist no longer exists are dropped, so they are not retried.
            if (playlistId != null && playlistId > 0L && !manager.indexingPlaylistIds.contains(playlistId)) {
                val entity = manager.database.playlistDao().getById(playlistId)
                if (entity == null) {
                    manager.forgetScopes(playlistId)
                    continue
                }
                manager.scheduleIndex(entity.userOwnerId, playlistId, reason)
            }
        }
    }

    fun forwardState(enabled: Boolean) {
        val owner = target as t2_2
        owner.Z.j(owner.E, enabled)
    }

    @Throws(IOException::class)
    fun writeTempCacheFile(url: String, stream: InputStream, extension: b_2): File {
        val fileName = cacheFileName(url, extension, true)
        val file = File(networkCacheDir(), fileName)
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    fun logAutoFramerateWarning(message: String) {
        // Kind 12 logs under the controller tag. Every other kind logs under the player tag.
        when (kind) {
            12 -> Log.w("AutoFramerateCtrl", "Avertissement auto-framerate: $message")
            else -> Log.w("VideoPlayerActivity", "Auto-framerate warning: $message")
        }
    }

    fun logAutoFramerateError(message: String) {
        when (kind) {
            12 -> Log.w("AutoFramerateCtrl", "Erreur auto-framerate: $message")
            else -> Log.w("VideoPlayerActivity", "Auto-framerate error: $message")
        }
    }

    // A hint of zero or below resets the display mode instead of applying it. Otherwise the
    // pending source is consumed: it is recorded as the applied source, then cleared along with
    // pendingFps.
    fun applyAutoFramerate(hintFps: Float) {
        when (kind) {
            12 -> {
                val handler = target as AutoFramerateController
                if (hintFps <= 0f) {
                    handler.resetDisplayMode("reset")
                } else {
                    handler.applied = true
                    handler.appliedFps = hintFps
                    val pendingMatch = handler.pendingFpsSource
                    val resolvedMatch = when {
                        pendingMatch != null -> pendingMatch
                        // Kind 12 falls back to defaultFpsSource, then to an empty string. The
                        // other branch falls back to "unknown".
                        !TextUtils.isEmpty(handler.defaultFpsSource) -> handler.defaultFpsSource
                        else -> ""
                    }
                    handler.appliedFpsSource = resolvedMatch
                    handler.pendingFpsSource = null
                    handler.pendingFps = 0f
                }
            }

            else -> {
                Log.i(
                    "VideoPlayerActivity", String.format(
                        java.util.Locale.US, "Auto-framerate appliqué: %.2f fps", hintFps
                    )
                )
                val player = target as VideoPlayerActivity
                if (hintFps <= 0f) {
                    player.resetDisplayMode("reset")
                } else {
                    player.autoFramerateApplied = true
                    player.appliedFps = hintFps
                    player.appliedFpsSource = player.pendingFpsSource ?: "unknown"
                    player.pendingFpsSource = null
                    player.pendingFps = 0f
                }
            }
        }
    }

    override fun a(menu: n.k_2, allMenusAreClosing: Boolean) {
        val activity = target as z_2
        activity.s(menu)
    }

    override fun b(view: View): Boolean {
        val pager = view as ViewPager2
        val carousel = target as c0_2
        val viewPager = carousel.e as ViewPager2
        // This advances one page past the current item only while viewPager.isUserInputEnabled() is set. The event is
        // always reported as handled.
        val nextPageIndex = pager.currentItem + 1
        if (viewPager.isUserInputEnabled()) {
            viewPager.setCurrentItem(nextPageIndex)
        }
        return true
    }

    // Codes 6, 7 and 8 are logged as errors with data cast to a Throwable. Any unlisted code, 9
    // included, logs an empty message. The code is passed to the receiver in every case.
    override fun c(id: Int, data: Serializable?) {
        val message = when (id) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        if (id == 6 || id == 7 || id == 8) {
            Log.e("ProfileInstaller", message, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        val receiver = target as ProfileInstallReceiver
        receiver.setResultCode(id)
    }

    // The Long is hashed through the shared 8-byte buffer from kind 11, so callers passing a
    // target of any other size or type fail here. The lock stops two callers from interleaving the
    // position reset and putLong on that one buffer.
    override fun d(bytes: ByteArray, input: Any?, digest: MessageDigest) {
        val longVal = input as Long
        digest.update(bytes)
        val byteBuffer = target as ByteBuffer
        synchronized(byteBuffer) {
            (byteBuffer as Buffer).position(0)  // Reset buffer for reuse
            // putLong writes 8 big-endian bytes starting at position 0, so array() holds exactly
            // the Long. For example, 1L hashes as seven zero bytes followed by 0x01.
            digest.update(byteBuffer.putLong(longVal).array())
        }
    }

    override fun e(keyEvent: KeyEvent): Boolean {
        val fragment = target as PlaybackSupportFragment
        return fragment.o(keyEvent)
    }

    override fun f(menuItem: n.k_2): Boolean {
        val appCompatActivity = target as z_2
        val callback = appCompatActivity.o_3.callback
        callback?.onMenuOpened(108, menuItem)
        return true
    }

    override fun g(p0: Int) {
    }

    override fun h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun i(p0: Int) {
    }

    /**
     * Registers migrations keyed by start version, then by end version.
     */
    fun addMigrations(vararg migrations: q2.a_2) {
        for (migration in migrations) {
            // The outer map is keyed by start version and keeps insertion order. Each inner
            // TreeMap keeps end versions sorted. A second migration with the same start and end
            // replaces the first, with a warning.
            val map = target as LinkedHashMap<Any, Any>
            @Suppress("UNCHECKED_CAST") val row =
                map.getOrPut(migration.a) { TreeMap<Any, Any>() } as TreeMap<Any, Any>
            if (row.containsKey(migration.b)) {
                Log.w("ROOM", "Overriding migration ${row[migration.b]} with $migration")
            }
            row[migration.b] = migration
        }
    }

    // Indexing is cancelled before the queues are cleared, so no running job re-adds work. Every
    // index is marked dirty so all of them rebuild later. Prefs are wiped but schema_version is
    // written back as 1.
    fun clearAllIndexState() {
        val manager = target as SearchIndexManager
        val startedAt = SystemClock.elapsedRealtime()
        try {
            manager.cancelIndexing()
            synchronized(manager.lock) {
                manager.pendingPlaylists.clear()
                manager.dirtyIndexes.clear()
                manager.dirtyIndexes.addAll(manager.allIndexes)
            }
            manager.context.getSharedPreferences("SearchIndexPrefs", 0).edit().clear().putInt("schema_version", 1).apply()
            val writableDatabase = manager.database.i().writableDatabase
            SearchIndexManager.clearFtsTable(writableDatabase, "films_fts")
            SearchIndexManager.clearFtsTable(writableDatabase, "series_fts")
            SearchIndexManager.clearFtsTable(writableDatabase, "channels_fts")
            SearchIndexManager.clearFtsTable(writableDatabase, "epg_fts")
        } catch (e: Exception) {
            Log.w("SearchIndexManager", "clearAllIndexState failed", e)
        }
        Log.d(
            "SearchIndexManager",
            "clearAllIndexState durationMs=" + (SystemClock.elapsedRealtime() - startedAt)
        )
    }

    override fun l(
        call: ke.c_2<Any?>,
        t: Throwable
    ) {
        val deferred = target as ke.g_2<Any?>
        deferred.completeExceptionally(t)
    }

    // Kind 17 ignores this call. Other kinds post only while the fragment is added, since rootView
    // may be gone otherwise.
    override fun m() {
        when (kind) {
            17 -> {
            }

            else -> {
                val group = target as GroupListFragment
                if (group.isAdded) {
                    group.rootView?.post(PostedTask(this, 8))
                }
            }
        }
    }

    override fun n(call: ke.c_2<Any?>, result: q0<Any?>) {
        val deferred = target as ke.g_2<Any?>
        deferred.complete(result)
    }

    // Kind 17 switches the EPG to favorites with playlist -1. FavoritesSync failures are swallowed
    // so the switch still completes.
    override fun o() {
        when (kind) {
            17 -> {
                val epg = target as EpgFragment
                epg.favoritesMode = true
                epg.updateFavoritesState(true)
                epg.selectPlaylist(-1L)
                epg.currentGroupName = epg.getString(R.string.favoris)
                epg.searchActive = false
                try {
                    FavoritesSync.attach(epg.showStatusMessage)
                } catch (_: Exception) {
                }

                // Whether something was playing is read before stopAndCleanupMedia, so the grid
                // refresh below still sees the earlier state.
                val hasValidSource = epg.playerView != null && epg.getPlaybackController().isPlaying()

                if (hasValidSource && epg.displayMode != DisplayMode.GRID) {
                    epg.stopAndCleanupMedia()
                }

                // The grid adapter is emptied before showChannels so stale rows are not shown
                // while the channels are replaced.
                if (epg.displayMode == DisplayMode.GRID) {
                    epg.gridAdapter?.submit(emptyList(), emptyMap())
                }

                epg.showChannels(epg.channels, false)

                if (epg.displayMode == DisplayMode.GRID) {
                    epg.refreshGrid(hasValidSource, epg.focusedPosition, true)
                }

                epg.channelAdapter?.setPlaylistId(-1L)
            }

            else -> {
                val fragment = target as GroupListFragment
                fragment.pendingRefresh = true
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("QRConnectionFragment", "Firebase listener cancelled", error.toException())
        val fragment = target as QRConnectionFragment
        fragment.statusText?.setText(R.string.qr_status_error)
        val listener = fragment.connectionListener
        if (listener != null) {
            (listener as M3ULoadingActivity).onQrConnectionFailed("Firebase connection failed")
        }
    }

    // The typed String read is tried first, then the raw value. For a map, the first value
    // starting with "http" in the map's iteration order wins. A non-String key throws and is
    // caught below, leaving url null.
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            var url: String? = null
            try {
                url = snapshot.getValue(String::class.java)
            } catch (e: Exception) {
                Log.w("QRConnectionFragment", "Failed to get as String, trying as Object", e)
            }
            if (url == null) {
                try {
                    val data = snapshot.value
                    if (data is String) {
                        url = data
                    } else if (data is Map<*, *>) {
                        val map = data
                        for (key in map.keys) {
                            val value = map[key as String]
                            if (value is String && value.startsWith("http")) {
                                url = value
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("QRConnectionFragment", "Failed to parse Firebase data", e)
                }
            }
            val fragment = target as QRConnectionFragment
            // An empty string is treated the same as a missing url. Only the length is logged,
            // never the value.
            if (url != null && url.isNotEmpty()) {
                Log.d("QRConnectionFragment", "QR Code data received: length=" + url.length)
                val analytics = fragment.analytics
                if (analytics != null) {
                    val bundle = Bundle()
                    bundle.putLong("qr_scanned_timestamp", System.currentTimeMillis())
                    (analytics.firebaseAnalytics as FirebaseAnalytics).logEvent("qr_code_scanned", bundle)
                    Log.d("OnboardingAnalytics", "QR Code scanned successfully")
                    analytics.logConnectionMethod("qr")
                }
                val listener = fragment.connectionListener
                if (listener != null) {
                    val loadingActivity = listener as M3ULoadingActivity
                    Log.d("FadeMove", "QR Code data received: length=" + url.length)
                    loadingActivity.onboardingTracker.recordSource(System.currentTimeMillis(), "qr")
                    // The url is handed to the activity as a task run on its UI thread.
                    loadingActivity.runOnUiThread(ActivityTask(loadingActivity, url, 1))
                }
                fragment.statusText?.setText(R.string.qr_status_received)
                val activity = fragment.activity
                if (activity != null) {
                    val logoView = activity.findViewById<ImageView>(R.id.ivAppLogo)
                    val qrOverlayView = activity.findViewById<ImageView>(R.id.ivQRCodeOverlay)
                    if (logoView != null && qrOverlayView != null) {
                        QRConnectionFragment.animateOverlayToLogo(qrOverlayView, logoView)
                    }
                }
                fragment.finishScan()
            } else {
                Log.w("QRConnectionFragment", "QR Code data received but URL is null or empty")
                fragment.statusText?.setText(R.string.qr_status_error)
            }
        } else {
            Log.d("QRConnectionFragment", "QR Code data snapshot does not exist")
        }
    }

    // Focus moves between Q.b and c only for these two direction values, and only when the other
    // view exists (and, upward, is focusable). Any other case keeps the default focused view.
    override fun p(direction: Int, focused: View): View {
        val fragment =  target as DetailsSupportFragment
        if (fragment.Q.b != null && fragment.Q.b!!.hasFocus()) {
            if (direction == 33 && fragment.c != null && fragment.c!!.hasFocusable()) {
                return fragment.c!!
            }
        } else if (fragment.c != null && fragment.c!!.hasFocus() && direction == 130 && fragment.Q.b != null) {
            return fragment.Q.b!!
        }
        return focused
    }

    // Positions out of range, other item types and empty posters all give an empty list. At most
    // one url is returned.
    fun preloadUrls(position: Int): List<String> {
        val provider = target as MediaPreloadProvider
        if (position >= 0 && position < provider.items.size) {
            val item = provider.items[position]
            val url = when (item) {
                is FilmEntity -> item.posterUrl
                is SerieEntity -> item.posterUrl
                else -> null
            }
            if (url != null && url.isNotEmpty()) {
                return Collections.singletonList(url)
            }
        }
        return Collections.emptyList()
    }

    @Throws(GeneralSecurityException::class)
    override fun u(algorithm: String): Any? {
        // Tries the preferred security providers in order.
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>(3)
        for (i in 0 until 3) {
            val p = Security.getProvider(providerNames[i])
            if (p != null) providers.add(p)
        }
        var firstException: Exception? = null
        for (provider in providers) {
            try {
                return (target as h9.n_2).a(algorithm, provider)
            } catch (e: Exception) {
                if (firstException == null) firstException = e
            }
        }
        throw GeneralSecurityException("No good Provider found.", firstException)
    }

    // Three inset values are stored before e() runs. The insets are returned unchanged, so later
    // listeners still receive them.
    override fun w(view: View, insets: t1_2): t1_2 {
        val windowInsets = insets.a()
        val callback = target as g8.f_2
        callback.m = windowInsets
        callback.n = insets.b()
        callback.o = insets.c()
        callback.e()
        return insets
    }

    // Kind 9 treats target as a Class and creates it through p_2.a.a. Any other kind calls target
    // as a no-argument Constructor. Invocation failures are rethrown with the constructor's own
    // exception as the cause.
    override fun x(): Any? {
        if (kind != 9) {
            val constructor = target as Constructor<*>
            try {
                return constructor.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Failed to invoke constructor '" + u9.c_2.b(constructor) + "' with no args", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException(
                    "Failed to invoke constructor '" + u9.c_2.b(constructor) + "' with no args", e.cause
                )
            } catch (e: IllegalAccessException) {
                throw RuntimeException(
                    "Unexpected IllegalAccessException occurred (Gson 2.10.1). " + "Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e
                )
            }
        }
        val type = target as Class<*>
        try {
            return p_2.a.a(type)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to create instance of " + type + ". Registering an InstanceCreator" + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e
            )
        }
    }

}
