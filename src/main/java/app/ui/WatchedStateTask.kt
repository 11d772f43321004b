/*
 * Runs one of several deferred UI updates, chosen by kind. Kind 0 starts a candidate search for
 * the EPG channel assignment editor and records the future under the fragment's lock. Kind 1
 * applies a focused film or history item only if it is still the current one. Kind 2 sets a
 * watched flag through a GridController's activity. Other kinds scroll the program guide timeline
 * to an absolute offset.
 */
package app.ui

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "DEPRECATION_ERROR", "INVISIBLE_MEMBER", "INVISIBLE_ABSTRACT_MEMBER_FROM_SUPER_WARNING")
class ViewUpdateTask(val owner: Any, val position: Int, val flag: Boolean, val kind: Int) : java.lang.Runnable {

    /**
     * Builds a kind-1 task for FilmsActivity. Note that flag comes before position here but after
     * it in the primary constructor.
     */
    constructor(activity: FilmsActivity, flag: Boolean, position: Int) : this(activity, position, flag, 1)

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = owner as EpgChannelAssignmentEditorFragment
                val requestedPosition = position
                val force = flag
                fragment.pendingSearch = null
                val source = fragment.candidateSearchInput
                // The query is the trimmed input text, or the trimmed empty string when the input
                // or its text is null.
                val query = EpgChannelAssignmentEditorFragment.trimOrEmpty(
                    if (source != null && source.text != null) {
                        fragment.candidateSearchInput.text.toString()
                    } else {
                        ""
                    }
                )
                // A search runs when forced, when the query differs from lastSearchQuery, or when
                // there are no rows yet. Repeating "bbc" with rows present and force false submits
                // nothing and leaves the loading state untouched.
                if (force || !TextUtils.equals(fragment.lastSearchQuery, query) || fragment.rowStates.isEmpty()) {
                    val t0 = SystemClock.elapsedRealtime()
                    // An empty query gets 120 and any other query gets 200. The value is passed to
                    // BackgroundTask with t0 and force.
                    val delay = if (TextUtils.isEmpty(query)) 120 else 200
                    fragment.setCandidateLoading(true)

                    val submit = fragment.executor.submit(app.ui.BackgroundTask(fragment, requestedPosition, query, delay, t0, force))
                    // The future is assigned inside synchronized(fragment.lock), so the write is
                    // ordered with any other block that locks the same object.
                    synchronized(fragment.lock) {
                        fragment.pendingFuture = submit
                    }
                }
            }
            1 -> {
                val activity = owner as FilmsActivity
                val reference = activity.activityRef
                // A missing reference and a cleared one both give null, and a null view ends the
                // run with nothing applied.
                val view = if (reference != null) {
                    reference.get() as View?
                } else {
                    null
                }

                // Vérifier que l'élément a toujours le focus
                if (view != null && view.hasFocus()) {
                    val isCurrentlySpecial = activity.isSpecialAdapterActive()
                    val special = flag
                    // S'assurer que l'état n'a pas changé (ex: passage de normal à spécial)
                    if (special == isCurrentlySpecial) {
                        // A null adapter gives size 0, so the range check below fails and nothing
                        // happens.
                        val size = if (special) {
                            activity.historyAdapter?.getHistorySize() ?: 0
                        } else {
                            activity.filmsAdapter?.let { it.items.size } ?: 0
                        }

                        val pos = position
                        if (pos >= 0 && pos < size) {
                            val obj = if (special) activity.historyAdapter?.getItem(pos) else activity.filmsAdapter?.getItem(pos)
                            val title = activity.buildItemKey(obj)
                            // The item is applied only if its key still equals currentTitle. If
                            // focus has moved to another title meanwhile, the task does nothing.
                            if (title == activity.currentTitle) {
                                activity.contentFilter = title
                                if (obj != null) {
                                    // History items are prefetched with position -1 and film items
                                    // with their real index.
                                    val dataPosition = if (special) -1 else pos
                                    activity.prefetchItemData(dataPosition, obj)
                                }
                                activity.updateCategoryIndicator(pos)
                                // Réinitialiser les références en attente
                                activity.filterHolder = null
                                // Pending references are cleared only on this success path; every
                                // early exit above leaves them set.
                                activity.activityRef = null
                            }
                        }
                    }
                }
            }
            2 -> {
                // Content-watched broadcast (GridController mode 1): position is the film id, flag
                // its watched state.
                val controller = owner as GridController
                controller.activity.setEntityFlag(position, flag, false)
            }
            else -> {
                // Scrolls the timeline row so that its scroll offset becomes position; dx is the
                // remaining distance.
                val tag = ProgramGuideFragment.TAG
                val fragment = owner as ProgramGuideFragment
                val row = fragment.getTimelineRow()
                if (row != null) {
                    val currentScrollOffset = row.currentScrollOffset
                    val offset = position
                    var dx = offset - currentScrollOffset

                    // Differences of 3 or less are ignored and leave the row where it is.
                    if (Math.abs(dx) > 3) {
                        val smoothScroll = flag
                        // Smooth jumps larger than 100000 are split into 2000-unit chunks. For
                        // dx=205500 there are 102 chunks, which cover 204000, and the remaining
                        // 1500 is scrolled after the loop. A negative dx is handled the same way
                        // with -2000 chunks.
                        if (Math.abs(dx) > 100000 && smoothScroll) {
                            androidx.media3.exoplayer.audio.m_2.m(dx, "scrollTo: Gros saut erratique détecté (dx=", ") avec smoothScroll=true, division en plusieurs scrolls", "ProgramGuideTimelineRow")
                            val maxChunk = 2000
                            val direction = if (dx > 0) maxChunk else -maxChunk
                            val iterations = Math.abs(dx) / maxChunk
                            var i = 0
                            while (i < iterations) {
                                val ddx = direction
                                // Layout direction 0 is left-to-right; in right-to-left layouts
                                // each scroll amount is negated.
                                if (row.layoutDirection == 0) {
                                    row.smoothScrollBy(ddx, 0, null)
                                } else {
                                    row.smoothScrollBy(-ddx, 0, null)
                                }
                                dx -= ddx
                                i++
                            }
                            if (Math.abs(dx) > 3) {
                                if (row.layoutDirection == 0) {
                                    row.smoothScrollBy(dx, 0, null)
                                } else {
                                    row.smoothScrollBy(-dx, 0, null)
                                }
                            }
                        } else if (smoothScroll) {
                            if (row.layoutDirection == 0) {
                                row.smoothScrollBy(dx, 0, null)
                            } else {
                                row.smoothScrollBy(-dx, 0, null)
                            }
                        } else {
                            // Without smoothScroll the whole distance is applied at once, with no
                            // chunking however large dx is.
                            if (row.layoutDirection == 0) {
                                row.scrollBy(dx, 0)
                            } else {
                                row.scrollBy(-dx, 0)
                            }
                        }
                    }
                }
            }
        }
    }
}
