/*
 * Runs one of several deferred actions chosen by a, each casting the untyped slots b to f to the
 * types it expects, so a caller must put arguments in the exact slots its kind reads. The kinds
 * cover guide-grid focus, episode image loading, film detail building, search-result titles and
 * descriptions, series plot lookup, reminder channel display, history database updates, EPG batch
 * insertion and a QR bitmap. Kind 5 queries the database, then posts kind 6 to the view with the
 * result, so one action hands its data to another. Kind 11 shares a running total and an in-flight
 * counter across many instances.
 */
package com.google.firebase.firestore.core

import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.media3.exoplayer.audio.i_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.bumptech.glide.RequestBuilder
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.ReminderEntity
import app.history.FilmViewHolder as CachedRate
import app.history.FilmHistoryAdapter
import history.HistoryItemRunnable
import kotlin.jvm.internal.Ref
import app.task.ActionRunnable
import app.tmdb.ApiClient
import app.ui.DescriptionInfo
import app.ui.EpisodeAdapter
import ui.EpisodeViewHolder
import app.ui.FocusLayoutTask
import app.ui.GridFocusRequest
import app.ui.ProgramFocusCheck
import app.ui.SearchResultViewHolder
import app.ui.SearchResultsAdapter
import app.ui.ViewMode
import update.UpdateJob
import app.iptv.update.UpdatePipeline
import java.util.concurrent.atomic.AtomicInteger

/** Runs one of several deferred actions on up to five arguments; [a] selects which one. */
// Kinds 0 and 12 (Firestore and WorkManager internals, no project caller) dropped.
class c_2(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val f: Any?,
    @JvmField val a: Int
) : Runnable {
    override fun run() {
        when (a) {
            // Kind 1 focuses a program in a guide row: b is the fragment, c the grid, d the
            // adapter position, e the request with its start time, and f an optional key for
            // findProgramPosition.
            1 -> {
                val requestCount = EpgFragment.epgRequestCount
                val epgFragment = b as EpgFragment
                val programGuideGridView = c as ProgramGuideGridView
                val gridFocusRequest = e as GridFocusRequest
                // A detached fragment, or one with no view, abandons the request without finishing
                // or retrying it.
                if (!epgFragment.isAdded || epgFragment.view == null) {
                    return
                }
                val itemView = programGuideGridView.findViewHolderForAdapterPosition(d as Int)?.itemView
                // While the row is not bound, retries continue until gridFocusTimeoutMs has passed
                // since startedAt. For example, with a 2000 ms timeout and startedAt 10000, a row
                // still missing at uptime 12001 ends with row-missing.
                if (itemView == null) {
                    if (SystemClock.uptimeMillis() - gridFocusRequest.startedAt > epgFragment.gridFocusTimeoutMs) {
                        epgFragment.finishGridFocus("row-missing", false)
                        return
                    } else {
                        epgFragment.retryGridFocus()
                        return
                    }
                } else if (epgFragment.viewMode != ViewMode.EPG) {
                    if (epgFragment.tryFocusRow(itemView, programGuideGridView)) {
                        epgFragment.finishGridFocus("non-epg", true)
                        return
                    } else {
                        epgFragment.retryGridFocus()
                        return
                    }
                } else {
                    val recyclerView = itemView.findViewById<RecyclerView>(R.id.row)
                    // A row without an inner list, or whose list has no adapter, falls back to
                    // focusing the row.
                    if (recyclerView == null || recyclerView.adapter == null) {
                        if (epgFragment.tryFocusRow(itemView, programGuideGridView)) {
                            epgFragment.finishGridFocus("row-only", true)
                            return
                        } else {
                            epgFragment.retryGridFocus()
                            return
                        }
                    } else {
                        val currentTimeMillis = System.currentTimeMillis()
                        val intRef = Ref.IntRef()
                        // The program index comes from findProgramPosition when it returns one,
                        // otherwise from the guide data at the current wall-clock time.
                        val programPosition = epgFragment.findProgramPosition(d as Int, f as String?)
                        intRef.element = programPosition ?: epgFragment.guideData.positionAt(d as Int, currentTimeMillis)
                        // A negative index is clamped to 0 only when the row has items, so an
                        // empty row keeps a negative target.
                        if (intRef.element < 0 && (recyclerView.adapter?.itemCount ?: 0) > 0) {
                            intRef.element = 0
                        }
                        // Without a LinearLayoutManager the visible range cannot be read, so row
                        // focus is used instead.
                        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                        if (layoutManager == null) {
                            if (epgFragment.tryFocusRow(itemView, programGuideGridView)) {
                                epgFragment.finishGridFocus("no-layout-manager", true)
                                return
                            } else {
                                epgFragment.retryGridFocus()
                                return
                            }
                        } else {
                            val programFocusCheck = ProgramFocusCheck(
                                layoutManager,
                                intRef,
                                epgFragment,
                                itemView,
                                gridFocusRequest,
                                programGuideGridView
                            )
                            val firstVisible = layoutManager.findFirstVisibleItemPosition()
                            val lastVisible = layoutManager.findLastVisibleItemPosition()
                            // A target outside the visible range is scrolled to first. For
                            // example, 12 when items 0 to 5 are visible is checked 80 ms later
                            // through ActionRunnable kind 29, after the scroll has had time to lay
                            // out. A visible target is checked at once.
                            if (firstVisible > intRef.element || lastVisible < intRef.element) {
                                recyclerView.scrollToPosition(intRef.element)
                                recyclerView.postDelayed(ActionRunnable(programFocusCheck, 29), 80L)
                                return
                            } else {
                                programFocusCheck.invoke()
                                return
                            }
                        }
                    }
                }
            }
            // Kind 2 loads into image view c only when EpisodeAdapter.canLoadInto accepts it,
            // passing d, e and f through to loadImage with 1 and null.
            2 -> {
                val episodeViewHolder = b as EpisodeViewHolder
                val imageView = c as ImageView
                if (EpisodeAdapter.canLoadInto(imageView)) {
                    episodeViewHolder.adapter.loadImage(
                        imageView,
                        d as String?,
                        1,
                        null,
                        e as String?,
                        f as String?
                    )
                }
            }
            // Kind 3 builds the detail item from strings c, d and e. Any exception leaves the item
            // null, and callback f runs in both cases, so it must handle a null item.
            3 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val filmsActivity = b as FilmsActivity
                d as String?
                e as String?
                c as String?
                try {
                    filmsActivity.currentDetailItem = ApiClient(c, d, e)
                } catch (exception: Exception) {
                    filmsActivity.currentDetailItem = null
                }
                (f as Runnable).run()
            }
            // Kind 4 passes holder c, strings d and f and description e to the static
            // applyDescription.
            4 -> {
                val searchResultsAdapter = b as SearchResultsAdapter
                c as SearchResultViewHolder
                d as String?
                e as DescriptionInfo?
                f as String?
                SearchResultsAdapter.applyDescription(
                    c,
                    d,
                    e,
                    f
                )
            }
            // Kind 5 resolves a display name for group id c. It tries customName, then
            // originalName, then categoryId, each through nonBlank, and the first non-empty one
            // wins. A missing group or a DAO exception leaves it null.
            5 -> {
                val searchResultsAdapter = b as SearchResultsAdapter
                c as Long
                d as SearchResultViewHolder
                e as String?
                f as String?
                var nonBlank: String? = null
                try {
                    val group = searchResultsAdapter.database.getGroupDao().findById(c)
                    if (group != null) {
                        nonBlank = SearchResultsAdapter.nonBlank(group.customName)
                        if (TextUtils.isEmpty(nonBlank)) {
                            nonBlank = SearchResultsAdapter.nonBlank(group.originalName)
                        }
                        if (TextUtils.isEmpty(nonBlank)) {
                            nonBlank = SearchResultsAdapter.nonBlank(group.categoryId)
                        }
                    }
                } catch (exception: Exception) {
                }
                // The id leaves pendingIds whatever the outcome, so a later request can fetch it
                // again. Only a non-empty name is cached in fetchedTitles. Both collections are
                // locked on themselves, so other code touching them must hold the same locks.
                synchronized(searchResultsAdapter.pendingIds) {
                    searchResultsAdapter.pendingIds.remove(c)
                }
                if (!TextUtils.isEmpty(nonBlank)) {
                    synchronized(searchResultsAdapter.fetchedTitles) {
                        searchResultsAdapter.fetchedTitles.put(c, nonBlank)
                    }
                }
                // View.post runs kind 6 on the main thread with the same adapter and holder, e
                // first, the resolved name next and f last.
                d.itemView.post(
                    c_2(
                        searchResultsAdapter,
                        d,
                        e,
                        nonBlank,
                        f,
                        6
                    )
                )
            }
            // Kind 6 passes holder c and strings d, e and f to applyTitle. When posted from kind
            // 5, e is the resolved name and may be null.
            6 -> {
                val searchResultsAdapter = b as SearchResultsAdapter
                c as SearchResultViewHolder
                d as String?
                e as String?
                f as String?
                SearchResultsAdapter.applyTitle(
                    c,
                    d,
                    e,
                    f
                )
            }
            // Kind 7 reads the plot for series id c, where a non-numeric c throws inside the try.
            // It posts the plot, rating bar d, text view e and layout f to the handler as i_2 kind
            // 26. Any failure, including a null database instance, posts FocusLayoutTask kind 2 on
            // f instead.
            7 -> {
                c as String
                d as RatingBar
                e as TextView
                f as LinearLayout
                val videoPlayerActivity = b as VideoPlayerActivity
                val handler = videoPlayerActivity.handler
                try {
                    handler.post(
                        i_2(
                            26,
                            AppDatabase.getInstance(
                                videoPlayerActivity.getApplicationContext()
                            )!!.getSerieDao().findById(c.toInt())?.plot,
                            d,
                            e,
                            f
                        )
                    )
                } catch (exception: Exception) {
                    handler.post(FocusLayoutTask(f, 2))
                }
            }
            // Kind 8 acts only while the controls are showing and the pending reminder's id equals
            // that of reminder c. An action for a reminder that is no longer pending therefore
            // changes nothing.
            8 -> {
                val videoPlayerActivityTv = b as VideoPlayerActivity_TV
                if (videoPlayerActivityTv.controlsHelper != null) {
                    if (videoPlayerActivityTv.controlsHelper?.isShowing == true) {
                        c as ReminderEntity
                        if (videoPlayerActivityTv.pendingReminder != null) {
                            if ((videoPlayerActivityTv.pendingReminder?.id
                                    ?: 0L) == c.id
                            ) {
                                d as ChaineTVEntity?
                                if (d != null) {
                                    // The title and logo are each applied only when non-empty, so
                                    // an empty value leaves the previous text or image in place. A
                                    // failed logo load shows ic_channels.
                                    val channelTitle = VideoPlayerActivity_TV.getChannelTitle(d)
                                    if (!TextUtils.isEmpty(channelTitle)) {
                                        (e as TextView).text = channelTitle
                                    }
                                    val logoUrl = d.logoUrl
                                    if (!TextUtils.isEmpty(logoUrl)) {
                                        (com.bumptech.glide.Glide.with(f as ImageView).load(logoUrl)
                                            .error(R.drawable.ic_channels) as RequestBuilder<*>)
                                            .into(f as ImageView)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Kind 9 writes series d through database c on the calling thread. If holder e still
            // has a position, it asks activity f to run HistoryItemRunnable kind 1 on the UI
            // thread. A null or closed database does nothing, and a position of -1 means the
            // holder is no longer bound.
            9 -> {
                val filmHistoryAdapter = b as FilmHistoryAdapter
                c as AppDatabase?
                d as SerieEntity
                e as CachedRate
                f as FilmsActivity
                if (c != null) {
                    try {
                        if (!c.isOpen) {
                            return
                        }
                        c.getSerieDao().update(d)
                        val adapterPosition = e.adapterPosition
                        if (adapterPosition != -1) {
                            f.runOnUiThread(
                                HistoryItemRunnable(filmHistoryAdapter, adapterPosition, 1)
                            )
                        }
                    } catch (exception: Exception) {
                        Log.e("FilmsHistoryAdapter", "Erreur lors de la mise \u00e0 jour de la s\u00e9rie en base", exception)
                    }
                }
            }
            // Kind 10 follows kind 9 for film d, using the film DAO and HistoryItemRunnable kind
            // 0.
            10 -> {
                val filmHistoryAdapter = b as FilmHistoryAdapter
                c as AppDatabase?
                d as FilmEntity
                e as CachedRate
                f as FilmsActivity
                if (c != null) {
                    try {
                        if (!c.isOpen) {
                            return
                        }
                        c.getFilmDao().update(d)
                        val adapterPosition = e.adapterPosition
                        if (adapterPosition != -1) {
                            f.runOnUiThread(
                                HistoryItemRunnable(filmHistoryAdapter, adapterPosition, 0)
                            )
                        }
                    } catch (exception: Exception) {
                        Log.e("FilmsHistoryAdapter", "Erreur lors de la mise \u00e0 jour du film en base", exception)
                    }
                }
            }
            // Kind 11 inserts EPG batch d only while job c is running. Here e[0] is the total
            // inserted across batches and f counts the batches still in flight.
            11 -> {
                val updatePipeline = b as UpdatePipeline
                c as UpdateJob
                d as ArrayList<*>
                e as IntArray
                f as AtomicInteger
                try {
                    if (c.isRunning()) {
                        val inserted = updatePipeline.insertEpgBatch(d)
                        if (inserted > 0) {
                            e[0] = e[0] + inserted
                            // Progress is logged only when the total lands exactly on a multiple
                            // of 10000. For example, 9800 plus 200 logs at 10000, but 9900 plus
                            // 200 reaches 10100 and logs nothing.
                            if (e[0] % 10000 == 0) {
                                Log.i(
                                    "UpdateServiceLogic",
                                    "\ud83d\udcca EPG Progress: " + e[0] + " programs inserted"
                                )
                            }
                        }
                    }
                } catch (exception: Exception) {
                    Log.e("UpdateServiceLogic", "\u274c Error inserting EPG batch", exception)
                } finally {
                    // The decrement sits in finally, so f falls even for a skipped or failed batch
                    // and reaches zero once every batch has run.
                    f.decrementAndGet()
                }
            }
            else -> {
                // b[0] says whether the screen still wants the bitmap. If not, the bitmap is
                // recycled instead of shown, releasing its memory.
                val active = b as BooleanArray
                val bitmap = c as Bitmap?
                if (!active[0]) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle()
                    }
                } else {
                    val hasBitmap = bitmap != null
                    val textView = d as TextView?
                    if (textView != null) {
                        // Visibility 0 is VISIBLE and 8 is GONE, so label d shows only when a
                        // bitmap exists.
                        textView.setVisibility(if (hasBitmap) 0 else 8)
                    }
                    val imageView = e as ImageView?
                    if (imageView != null) {
                        // With a bitmap, image e shows it with a description string taken from
                        // activity f. Without one, the image is cleared and hidden.
                        if (hasBitmap) {
                            imageView.setImageBitmap(bitmap)
                            imageView.setContentDescription((f as VideoPlayerActivity_TV).getString(R.string.diagnostics_qr_content_description))
                            imageView.setVisibility(0)
                        } else {
                            imageView.setImageDrawable(null)
                            imageView.setVisibility(8)
                        }
                    }
                }
            }
        }
    }
}
