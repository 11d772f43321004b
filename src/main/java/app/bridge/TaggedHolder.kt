package app.bridge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.y_2
import androidx.leanback.widget.t1_2
import androidx.viewpager2.widget.ViewPager2

import app.accessibility.ViewCommand
import app.actions.ActionCallback
import app.analytics.AnalyticsAdapter
import app.animation.CompositionFactory
import app.animation.CompositionResult
import app.bytes.ByteString
import app.cache.CacheKeyUpdater
import app.data.dao.GroupItem
import app.delegate.GradientPalette
import app.delegate.PanelState
import app.devices.DeviceRevokeController
import app.dialog.ConfirmListener
import app.events.EventCounter
import app.executor.ExecutorFactory
import app.keys.KeyAccess
import app.logging.AnimationLogger
import app.menu.AppState
import app.menu.ErrorReporter
import app.network.ActivityUiTask
import app.network.CallFuture
import app.network.KeyListener
import app.overlay.ViewHiddenListener
import app.pool.PoolEntry
import app.status.StatusCode
import app.ui.FutureHolder
import app.ui.ResultListener
import app.widget.FrameRateEstimator
import app.widget.QueryTextListener

import com.apollogroup.tvplayer.R
import com.google.gson.internal.k_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipInputStream

/**
 * Holds a single [payload] whose meaning is selected by [kind]; each callback
 * below assumes the payload type that its kind was constructed with.
 */
class TaggedHolder : y_2, t1_2, EventCounter, k_2, CacheKeyUpdater, ViewCommand, ActionCallback,
    ConfirmListener, ResultListener, QueryTextListener, ErrorReporter, KeyListener, AnalyticsAdapter,
    FrameRateEstimator {

    @JvmField
    val kind: Int

    @JvmField
    var payload: Any? = null

    /**
     * Kind 6 leaves payload null. Kind 9 needs the 4-byte buffer for updateDigest, 20 the entry
     * pool for recycle, and 23 an AtomicInteger. Every other kind gets the AtomicLong that
     * increment expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> Unit
            9 -> payload = ByteBuffer.allocate(4)
            20 -> payload = ArrayDeque<PoolEntry>(0)
            23 -> payload = AtomicInteger(0)
            else -> payload = AtomicLong()
        }
    }

    constructor(context: Context) {
        kind = 13
        payload = AppDatabase.getInstance(context).playlistSyncMappingDao()
    }

    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * The source map is copied before it is wrapped, so later changes to source.payload do not
     * show through.
     */
    constructor(source: DelegateHandler) {
        kind = 7
        @Suppress("UNCHECKED_CAST")
        payload = Collections.unmodifiableMap(HashMap<Any?, Any?>(source.payload as HashMap<Any?, Any?>))
    }

    constructor(handler: DelegateHandler, executorFactory: ExecutorFactory) {
        kind = 0
        payload = handler
    }

    private fun emptyCallback() {}

    private fun emptyHandler() {}

    private fun emptyListener() {}

    /** Closes the panel owning [menu]; a closing submenu closes the panel of its root menu. */
    override fun onCloseMenu(menu: AppState, allMenusAreClosing: Boolean) {
        // A closing submenu is matched by its root menu, because panels are stored against root
        // menus.
        val rootMenu = menu.getRootMenu()
        val isSubMenu = rootMenu !== menu
        val closedMenu = if (isSubMenu) rootMenu else menu
        val delegate = payload as GradientPalette
        var panel: PanelState? = null
        val panels = delegate.panels
        if (panels != null) {
            for (candidate in panels) {
                if (candidate != null && candidate.menu === closedMenu) {
                    panel = candidate
                    break
                }
            }
        }
        if (panel != null) {
            if (isSubMenu) {
                // For a submenu, the panel-closed callback fires with the root menu before the
                // panel is force-closed.
                delegate.callOnPanelClosed(panel.featureId, panel, rootMenu)
                delegate.closePanel(panel, true)
            } else {
                delegate.closePanel(panel, allMenusAreClosing)
            }
        }
    }

    override fun perform(view: View): Boolean {
        // On the first page this is -1. It is passed on only when u is set.
        val previous = (view as ViewPager2).currentItem - 1
        val verticalPager = (payload as GroupItem).pager as ViewPager2
        if (verticalPager.isUserInputEnabled()) {
            verticalPager.setCurrentItem(previous)
        }
        return true
    }

    override fun increment() {
        (payload as AtomicLong).getAndAdd(1L)
    }

    override fun updateDigest(keyBytes: ByteArray, value: Any?, messageDigest: MessageDigest) {
        // A null value adds nothing to the digest, not even the key bytes.
        val intValue = value as Int?
        if (intValue != null) {
            messageDigest.update(keyBytes)
            val buffer = payload as ByteBuffer
            // The 4-byte buffer is shared by every caller, so the lock keeps another thread from
            // writing its int between the rewind and array(). Rewinding to 0 lets putInt fit
            // again; without it the second call would overflow the buffer. The cast to Buffer
            // binds position() to the Buffer method.
            synchronized(buffer) {
                (buffer as Buffer).position(0)
                messageDigest.update(buffer.putInt(intValue).array())
            }
        }
    }

    override fun applyFilter(query: String?) {
        (payload as CustomGroupManagementActivity).filterGroups(query?.trim() ?: "", true)
    }

    override fun onOpenMenu(menu: AppState): Boolean {
        // Only the root menu reports menu opening, and only while an action bar is present and the
        // delegate is not destroyed.
        if (menu === menu.getRootMenu()) {
            val delegate = payload as GradientPalette
            if (delegate.hasActionBar) {
                val callback = delegate.window.callback
                if (callback != null && !delegate.isDestroyed) {
                    callback.onMenuOpened(FEATURE_SUPPORT_ACTION_BAR, menu)
                }
            }
        }
        return true
    }

    fun deleteSyncMappings(remoteDeviceId: Long) {
        val dao = payload as PlaylistSyncMappingDao
        val mappings = dao.findByRemoteDevice(remoteDeviceId)
        // An empty result returns early, and null entries are skipped.
        if (mappings.isEmpty()) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        for (mapping in mappings as ArrayList<PlaylistSyncMappingEntity?>) {
            if (mapping == null) continue
            dao.deleteByPlaylistId(mapping.playlistId)
        }
    }

    override fun responseType(): Type = payload as Type

    override fun onQuerySubmit(query: String?): Boolean {
        val activity = payload as CustomGroupManagementActivity
        activity.filterGroups(query?.trim() ?: "", true)
        activity.updateSearchFocus(true, false, activity.searchView.findFocus())
        activity.searchView.clearFocus()
        val searchText = activity.searchView.findViewById<EditText>(R.id.search_src_text)
        searchText?.clearFocus()
        activity.searchView.isActivated = false
        return true
    }

    @Throws(IOException::class)
    fun fetchAnimation(
        context: Context,
        url: String,
        inputStream: InputStream,
        contentType: String?,
        cacheKey: String?
    ): CompositionResult {
        val effectiveContentType = contentType ?: "application/json"
        // A ".lottie" URL counts as zipped only by its path. For example, "a/b.lottie?v=2" is cut
        // at the first "?" to "a/b.lottie". A null content type is treated as JSON.
        val isZippedLottie =
            effectiveContentType.contains("application/zip") ||
                effectiveContentType.contains("application/x-zip") ||
                effectiveContentType.contains("application/x-zip-compressed") ||
                url.split("\\?".toRegex())[0].endsWith(".lottie")

        val helper = payload as DelegateHandler
        val type: FileExtension
        val result: CompositionResult
        if (!isZippedLottie) {
            AnimationLogger.debug()
            type = FileExtension.JSON
            // With a cache key the body is first written to a temp cache file and parsed from
            // there, with url as the composition key. Without a key the stream is parsed directly
            // and nothing is cached.
            if (cacheKey != null) {
                val temp = helper.writeToCache(url, inputStream, type)
                result = CompositionFactory.fromJsonStream(FileInputStream(temp.absolutePath), url)
            } else {
                result = CompositionFactory.fromJsonStream(inputStream, null)
            }
        } else {
            AnimationLogger.debug()
            type = FileExtension.ZIP
            if (cacheKey != null) {
                val temp = helper.writeToCache(url, inputStream, type)
                result = CompositionFactory.fromZipStream(context, ZipInputStream(FileInputStream(temp)), url)
            } else {
                result = CompositionFactory.fromZipStream(context, ZipInputStream(inputStream), null)
            }
        }

        // Move the temporary cache file to its final name once parsing succeeded.
        if (cacheKey != null && result.value != null) {
            val tempName = DelegateHandler.cacheFileName(url, type, true)
            val tempFile = File(helper.getNetworkCacheDir(), tempName)
            val cacheFile = File(tempFile.absolutePath.replace(".temp", ""))
            val success = tempFile.renameTo(cacheFile)
            AnimationLogger.debug()
            if (!success) {
                AnimationLogger.warning("Unable to rename cache file ${tempFile.absolutePath} to ${cacheFile.absolutePath}.")
            }
        }

        return result
    }

    /** Hands out the carried stream once and forgets it. */
    fun readStream(): InputStream? {
        // Only the first call gets the stream, and later calls return null.
        val stream = payload as InputStream?
        payload = null
        return stream
    }

    override fun onDismiss() {
        // Nothing to do for any kind.
    }

    fun onHideView(view: View) {
        // The view is hidden only while it has a parent. The listener is told either way, always
        // with 0.
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (payload as ViewHiddenListener).onViewHidden(0)
    }

    override fun onConfirm() {
        // Kind 15 expects a FilmsActivity payload and 18 a RemoteControlMappingFragment. Every
        // other kind is treated as a VideoPlayerActivity.
        when (kind) {
            15 -> onCopyActiveFilm()
            18 -> {
                val fragment = payload as RemoteControlMappingFragment
                // The flag is set before the mappings are cleared and reloaded, and the defaults
                // are saved before the list refreshes.
                fragment.restoringDefaults = true
                fragment.clearMappings()
                fragment.loadDefaultMappings()
                fragment.saveMappings()
                fragment.refreshMappingList()
                fragment.showRestoredMessage()
            }
            else -> {
                val activity = payload as VideoPlayerActivity
                activity.pausePlayback()
                activity.showSubtitleLoading(true)
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_searching), Toast.LENGTH_SHORT).show()
                activity.searchSubtitles(activity.subtitleQuery, true)
            }
        }
    }

    private fun onCopyActiveFilm() {
        val activity = payload as FilmsActivity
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
     * NOT_FOUND counts as a successful revoke. PERMISSION_DENIED and EXPIRED also mark the device
     * revoked and refresh the list, but they pick the same message as other failures: ordinals 1,
     * 2 and 4 show the unavailable text and all others show the failed text.
     */
    fun onRevokeResult(result: FutureHolder) {
        val status = result.value as StatusCode
        val controller = payload as DeviceRevokeController
        if (status == StatusCode.NOT_FOUND) {
            controller.setRevoked(true)
            controller.refreshDevices()
            controller.message.i(controller.context.getString(R.string.fire_revoke_device_success))
        } else {
            val unavailable = R.string.fire_revoke_device_unavailable
            if (status != StatusCode.PERMISSION_DENIED && status != StatusCode.EXPIRED) {
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                controller.message.i(controller.context.getString(messageId))
            } else {
                controller.setRevoked(true)
                controller.refreshDevices()
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                controller.message.i(controller.context.getString(messageId))
            }
        }
        // Loading is cleared after every branch.
        controller.loading.i(false)
    }

    fun restoreFocusState() {
        val fragment = payload as BrowseSupportFragment
        val position = fragment.G.e
        if (fragment.N) {
            val selection = fragment.W
            if (selection.b <= 0) {
                selection.a = position
                selection.b = 0
                selection.c = true
                val owner = selection.d
                // Removing pending callbacks first means at most one post of selection is queued.
                // It is not reposted when owner.V is set.
                owner.J.removeCallbacks(selection)
                if (!owner.V) {
                    owner.J.post(selection)
                }
            }
        }
    }

    override fun subscribe(call: ActivityUiTask): Any {
        val completer = CallFuture(call)
        // The future is returned at once and completes through the kind-25 callback.
        call.enqueue(DelegateHandler(completer, 25))
        return completer
    }

    @Synchronized
    fun recycle(entry: PoolEntry) {
        // Key and value are cleared before pooling, so pooled entries keep no references. The
        // method is synchronized because the deque is not thread-safe.
        entry.key = null
        entry.value = null
        @Suppress("UNCHECKED_CAST")
        (payload as ArrayDeque<PoolEntry>).offer(entry)
    }

    override fun x(): Any {
        // This always throws, carrying the payload string, and never returns.
        throw com.google.gson.d_2(payload as String)
    }

    companion object {
        private const val FEATURE_SUPPORT_ACTION_BAR = 108

        @JvmStatic
        fun ofSecretKey(secretKey: ByteArray, access: KeyAccess?): TaggedHolder {
            // A missing access token is rejected before the key bytes are read.
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return TaggedHolder(ByteString.copyFrom(secretKey), 24)
        }
    }
}
