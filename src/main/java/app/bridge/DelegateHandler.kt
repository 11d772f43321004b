/*
 * Routes callbacks from search indexing, auto-framerate, premium prompts, Firebase QR listening
 * and Glide poster preloading to whichever object is held in target, chosen by kind. Each method
 * casts target to the type it expects, so a handler must be built with the target type that
 * matches the callbacks it will receive. Auto-framerate and prompt methods branch on kind (12,
 * 17), while the indexing, QR and preload methods always assume a single target type. The only
 * state is target plus the fields of the objects it points to.
 */
package app.bridge

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.media3.exoplayer.audio.m_2
import app.framerate.FrameRateController
import app.ui.DelayedAction
import app.ui.FilmsAdapter
import app.ui.QrUrlRunnable
import app.ui.ViewMode
import app.util.MultiScreenCallback
import app.util.SearchIndexManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.apollogroup.tvplayer.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Collections
import search.SearchIndexListener
import ui.FavoritesSync

/**
 * Project kinds: 12 (auto-framerate lock of FrameRateController), 17/19 (premium prompt result for
 * the EPG or the group list), 18 (poster preload urls of FilmsAdapter), 20 (QR code listener), the
 * search-index controls. Library kinds (Retrofit callback 25, Gson constructors, Tink providers,
 * profile installer, Glide cache keys, Room migrations, Lottie cache, AppCompat menus, ViewPager2
 * accessibility paging, leanback internals, insets) dropped: no project caller.
 */
@Suppress("UNCHECKED_CAST")
class DelegateHandler(target: Any?, @JvmField val kind: Int) :
    SearchIndexListener, ValueEventListener, MultiScreenCallback, com.bumptech.glide.ListPreloader.PreloadModelProvider<Any> {
    /**
     * Mutable and untyped: each method casts it on entry, so a mismatched object fails with a
     * ClassCastException at the first callback.
     */
    @JvmField
    var target: Any? = target

    /**
     * Only the stop flag is set under the lock. The jobs themselves are not touched here, and the
     * log line runs outside the lock.
     */
    override fun pauseGlobalIndexing(reason: String) {
        val manager = target as SearchIndexManager
        synchronized(manager.lock) {
            manager.isStopped = true
        }
        Log.d("SearchIndexManager", "Indexation FTS globale en pause reason=$reason")
    }

    override fun resumeGlobalIndexing(reason: String) {
        val manager = target as SearchIndexManager
        // The pending playlist ids are copied while the lock is held. The loop below then works on
        // this copy, so database lookups and scheduling happen without holding the lock.
        val pending = synchronized(manager.lock) {
            manager.isStopped = false
            ArrayList<Long?>(manager.pendingScopesByPlaylist.keys)
        }
        Log.d(
            "SearchIndexManager",
            m_2.l("Indexation FTS globale reprise reason=", reason, " pendingPlaylists=").append(pending.size).toString()
        )
        for (playlistId in pending) {
            // Null, zero or negative ids are skipped, and so are playlists already being indexed.
            // For example, pending [null, 0, 5, 7] with 7 indexing leaves only 5 to check.
            if (playlistId != null && playlistId > 0L && !manager.indexingPlaylistIds.contains(playlistId)) {
                val entity = manager.database.playlistDao().getById(playlistId)
                // If the playlist no longer exists in the database, its queued scopes are dropped
                // instead of being scheduled.
                if (entity == null) {
                    manager.forgetScopes(playlistId)
                    continue
                }
                // The owner id comes from the stored playlist, and the resume reason is passed on
                // unchanged.
                manager.scheduleIndex(entity.userOwnerId, playlistId, reason)
            }
        }
    }

    fun logAutoFramerateWarning(message: String) {
        // Only the log tag and language differ by kind. Both branches log at warning level.
        when (kind) {
            12 -> Log.w("AutoFramerateCtrl", "Avertissement auto-framerate: $message")
            else -> Log.w("VideoPlayerActivity", "Auto-framerate warning: $message")
        }
    }

    fun logAutoFramerateError(message: String) {
        // Errors are logged at warning level too, not error level.
        when (kind) {
            12 -> Log.w("AutoFramerateCtrl", "Erreur auto-framerate: $message")
            else -> Log.w("VideoPlayerActivity", "Auto-framerate error: $message")
        }
    }

    /**
     * A hint of zero or less means reset. A positive hint records the lock. For example, with kind
     * 12 and 23.976, lockActive becomes true, lockedFrameRate becomes 23.976, and the source comes
     * from pendingSource when it is non-null.
     */
    fun applyAutoFramerate(hintFps: Float) {
        when (kind) {
            12 -> {
                val handler = target as FrameRateController
                if (hintFps <= 0f) {
                    handler.resetLock("reset")
                } else {
                    handler.lockActive = true
                    handler.lockedFrameRate = hintFps
                    val pendingMatch = handler.pendingSource
                    val resolvedMatch = when {
                        pendingMatch != null -> pendingMatch
                        // Kind 12 falls back to cachedSource, then to an empty string. The
                        // other branch falls back to "unknown".
                        !TextUtils.isEmpty(handler.cachedSource) -> handler.cachedSource
                        else -> ""
                    }
                    handler.lockedSource = resolvedMatch
                    // The pending values are cleared once promoted, so a later call cannot reuse a
                    // stale source or rate.
                    handler.pendingSource = null
                    handler.pendingRate = 0f
                }
            }

            else -> {
                // The log runs before the reset check, so a reset also logs, for example "0.00
                // fps". Locale.US keeps a dot as the decimal separator.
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
                    // A missing pending source is stored as "unknown", never as null.
                    player.appliedFpsSource = player.pendingFpsSource ?: "unknown"
                    player.pendingFpsSource = null
                    player.pendingFps = 0f
                }
            }
        }
    }

    // Indexing is cancelled before the queues are cleared, so no running job re-adds work. Every
    // index counts as dirty afterwards (its ready flag is gone) so all of them rebuild later.
    // Prefs are wiped but schema_version is written back as 1.
    override fun clearAllIndexState() {
        val manager = target as SearchIndexManager
        // elapsedRealtime is monotonic, so the logged duration is not affected by wall-clock
        // changes.
        val startedAt = SystemClock.elapsedRealtime()
        try {
            synchronized(manager.lock) {
                // Running jobs stop at their next check; queued scopes are dropped.
                manager.cancelledPlaylistIds.addAll(manager.indexingPlaylistIds)
                manager.pendingScopesByPlaylist.clear()
            }
            // Clearing the prefs drops every ready flag, so each index counts as dirty and is
            // rebuilt on its next use.
            manager.appContext.getSharedPreferences("SearchIndexPrefs", 0).edit().clear().putInt("schema_version", 1).apply()
            // The tables are cleared after the prefs. If any step throws, the remaining steps are
            // skipped, the failure is logged, and the duration is still logged below.
            val writableDatabase = manager.database.openHelper.writableDatabase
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

    /**
     * Runs when premium access is refused. Kind 17 does nothing. Otherwise DelayedAction with code
     * 8 is posted to the group list's view, but only while the fragment is added and its view is
     * non-null.
     */
    fun m() {
        when (kind) {
            17 -> {
            }

            else -> {
                val group = target as GroupListFragment
                if (group.isAdded) {
                    group.view?.post(DelayedAction(this, 8))
                }
            }
        }
    }

    /**
     * Runs when premium access is granted. Kind 17 switches the EPG to the favorites list,
     * playlist -1, with search turned off. Other kinds only mark the group list for a pending
     * refresh.
     */
    fun o() {
        when (kind) {
            17 -> {
                val epg = target as EpgFragment
                epg.favoritesContext = true
                epg.updateFavoritesState(true)
                epg.selectPlaylist(-1L)
                epg.currentGroupName = epg.getString(R.string.favoris)
                epg.searchActive = false
                // Any failure to attach favorites sync is ignored, so the switch to favorites
                // still completes.
                try {
                    FavoritesSync.attach(epg.showStatusMessage)
                } catch (_: Exception) {
                }

                // Read before the channel list is replaced. The value decides whether a list-mode
                // preview is released and is passed to the grid refresh.
                val hasValidSource = epg.playerView != null && epg.getPlaybackController().isPlaying()

                if (hasValidSource && epg.viewMode != ViewMode.GRID) {
                    epg.releasePreviewPlayer()
                }

                // In grid mode the grid is emptied first, and then rebuilt by refreshGrid after
                // showChannels, keeping the focused position.
                if (epg.viewMode == ViewMode.GRID) {
                    epg.gridAdapter?.updateData(emptyList(), emptyMap())
                }

                epg.showChannels(epg.channels, false)

                if (epg.viewMode == ViewMode.GRID) {
                    epg.refreshGrid(hasValidSource, epg.focusedPosition, true)
                }

                // Matches the selectPlaylist(-1L) call above, so the adapter also treats the list
                // as the favorites view.
                epg.channelAdapter?.setPlaylistId(-1L)
            }

            else -> {
                val fragment = target as GroupListFragment
                fragment.pendingRefresh = true
            }
        }
    }

    /**
     * Sets the error status and, if a callback is registered, reports the failure to it as an
     * M3ULoadingActivity.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("QRConnectionFragment", "Firebase listener cancelled", error.toException())
        val fragment = target as QRConnectionFragment
        fragment.statusText?.setText(R.string.qr_status_error)
        val listener = fragment.callback
        if (listener != null) {
            (listener as M3ULoadingActivity).onQrConnectionFailed("Firebase connection failed")
        }
    }

    /**
     * A snapshot that does not exist is only logged, and the status text stays as it was.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            var url: String? = null
            try {
                // A typed String read is tried first. If it throws or yields null, the raw value
                // is checked instead: either a plain string, or the first map value that starts
                // with "http", in the map's own iteration order.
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
                            // Each map key is cast to String, so a non-string key throws and is
                            // caught by the handler below.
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
            // An empty string is handled like null and shows the error status.
            if (url != null && url.isNotEmpty()) {
                Log.d("QRConnectionFragment", "QR Code data received: length=" + url.length)
                // The analytics event and connection method are recorded only when a logger is
                // set. The URL itself is still handed on without one.
                val analytics = fragment.analyticsLogger
                if (analytics != null) {
                    val bundle = Bundle()
                    bundle.putLong("qr_scanned_timestamp", System.currentTimeMillis())
                    (analytics.firebaseAnalytics as FirebaseAnalytics).logEvent("qr_code_scanned", bundle)
                    Log.d("OnboardingAnalytics", "QR Code scanned successfully")
                    analytics.logConnectionMethod("qr")
                }
                val listener = fragment.callback
                if (listener != null) {
                    val loadingActivity = listener as M3ULoadingActivity
                    Log.d("FadeMove", "QR Code data received: length=" + url.length)
                    loadingActivity.onboardingTracker.recordSource(System.currentTimeMillis(), "qr")
                    // The URL is delivered on the UI thread, since this listener callback may not
                    // be running on it.
                    loadingActivity.runOnUiThread(QrUrlRunnable(loadingActivity, url, 1))
                }
                fragment.statusText?.setText(R.string.qr_status_received)
                val activity = fragment.activity
                if (activity != null) {
                    val logoView = activity.findViewById<ImageView>(R.id.ivAppLogo)
                    val qrOverlayView = activity.findViewById<ImageView>(R.id.ivQRCodeOverlay)
                    // The overlay animation runs only when both views are found in the host
                    // activity.
                    if (logoView != null && qrOverlayView != null) {
                        QRConnectionFragment.animateOverlayToLogo(qrOverlayView, logoView)
                    }
                }
                // Called in every successful case, after the status, analytics and animation
                // steps.
                fragment.finishScan()
            } else {
                Log.w("QRConnectionFragment", "QR Code data received but URL is null or empty")
                fragment.statusText?.setText(R.string.qr_status_error)
            }
        } else {
            Log.d("QRConnectionFragment", "QR Code data snapshot does not exist")
        }
    }

    /**
     * Returns at most one URL. Positions out of range, items that are neither films nor series,
     * and null or empty URLs all give an empty list. For example, position 3 with two items
     * returns empty.
     */
    fun preloadUrls(position: Int): List<String> {
        val provider = target as FilmsAdapter
        if (position >= 0 && position < provider.items.size) {
            val item = provider.items[position]
            val url = when (item) {
                is FilmEntity -> item.logoUrl
                is SerieEntity -> item.coverUrl
                else -> null
            }
            if (url != null && url.isNotEmpty()) {
                return Collections.singletonList(url)
            }
        }
        return Collections.emptyList()
    }


    // Premium prompt result (kinds 17 and 19): granted runs o(), refused runs m().
    override fun onAccessGranted() {
        o()
    }

    override fun onAccessDenied() {
        m()
    }

    // Poster preloading of FilmsAdapter (kind 18): the poster urls of a position, each loaded like
    // the adapter loads its posters.
    override fun getPreloadItems(position: Int): List<Any> = preloadUrls(position)

    override fun getPreloadRequestBuilder(item: Any): com.bumptech.glide.RequestBuilder<*>? {
        // The cast to String holds here because getPreloadItems only returns strings taken from
        // preloadUrls.
        val adapter = target as FilmsAdapter
        return com.bumptech.glide.Glide.with(adapter.context).load(item as String).apply(adapter.imageOptions)
    }
}
