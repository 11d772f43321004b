package app.ui

import android.util.Log
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import app.player.ui.SeekKeyListener

/**
 * The kind value picks the branch, and target must be the type that branch casts to, or the cast
 * throws ClassCastException: 0 the programme guide's clock tick, 1 the synopsis auto-scroll,
 * 3 the subscription screen's first focus, any other kind (14) the held-key seek of the player.
 * The first commit's other kinds ran library internals (toolbar menu, drawer peek, Room
 * invalidation, task runners) that no project code posts; they are not part of the app.
 */
class MultiTaskRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // The time is read once so that the fragment and every item view update against
                // the same instant.
                val currentTimeMillis = System.currentTimeMillis()
                val fragment = target as ProgramGuideFragment
                fragment.updateCurrentTime(currentTimeMillis)
                if (fragment.gridReady) {
                    val childCount = fragment.getGuideGrid().childCount
                    for (rowIndex in 0 until childCount) {
                        val childAt = fragment.getGuideGrid().getChildAt(rowIndex)
                        if (childAt != null) {
                            // Rows without an R.id.row RecyclerView are skipped, and so are
                            // children that are not ProgramGuideItemView.
                            val recyclerView: ViewGroup? = childAt.findViewById<RecyclerView>(R.id.row)
                            if (recyclerView != null) {
                                val childCount2 = recyclerView.childCount
                                for (itemIndex in 0 until childCount2) {
                                    val childAt2 = recyclerView.getChildAt(itemIndex)
                                    if (childAt2 is ProgramGuideItemView<*>) {
                                        childAt2.updateTime(currentTimeMillis)
                                    }
                                }
                            }
                        }
                    }
                }
                val today = org.threeten.bp.LocalDate.now()
                val lastCheckedDate = fragment.lastCheckedDate
                // On the first tick the date is only recorded, so no date switch can happen on
                // that tick.
                if (lastCheckedDate == null) {
                    fragment.lastCheckedDate = today
                } else if (lastCheckedDate != today) {
                    val tag = ProgramGuideFragment.TAG
                    Log.i(tag, "🌅 CHANGEMENT DE JOUR DÉTECTÉ : ${fragment.lastCheckedDate} → $today")
                    fragment.lastCheckedDate = today
                    // The guide follows the day change only when it is showing today.plusDays(-1), the
                    // case the log calls yesterday to today. Any other date the user picked is
                    // kept.
                    if (fragment.displayedDate == today.plusDays(-1L)) {
                        Log.i(tag, "🔄 Mise à jour automatique du guide TV : hier → aujourd'hui")
                        fragment.selectDate(today)
                    } else {
                        Log.d(tag, "📅 Jour changé mais utilisateur consulte ${fragment.displayedDate}, pas de mise à jour automatique")
                    }
                }
                fragment.onTimeTick()
                // The runnable re-posts itself, so the tick repeats every TICK_INTERVAL_MS until
                // it is removed from tickHandler.
                fragment.tickHandler.postDelayed(this, ProgramGuideFragment.TICK_INTERVAL_MS)
            }
            1 -> {
                val scrollView = target as SynopsisAutoScrollView
                // This branch does not re-post, so auto-scroll stays stopped until something posts
                // scrollRunnable again.
                if (scrollView.autoScrollEnabled && !scrollView.userPaused) {
                    if (scrollView.startPaused || scrollView.endPaused) {
                        Log.d("SynopsisAutoScrollView", "scrollRunnable : en pause interne, attente")
                    } else {
                        val child = scrollView.getChildAt(0)
                        if (child != null) {
                            var scrollableHeight = 0
                            if (child is TextView) {
                                scrollableHeight = scrollView.paddingTop + (child.height - scrollView.height) + scrollView.paddingBottom
                            }

                            if (scrollableHeight <= 0 && SynopsisAutoScrollView.canScroll(scrollView)) {
                                SynopsisAutoScrollView.getMaxScrollYOf(scrollView)
                            }

                            val currentY = scrollView.scrollY
                            val maxScrollY = SynopsisAutoScrollView.getMaxScrollYOf(scrollView)
                            Log.d("SynopsisAutoScrollView", "ScrollRunnable: currentY=$currentY, maxScrollY=$maxScrollY")

                            // The maxScrollY > 0 check keeps content that does not overflow (max
                            // 0, at y 0) out of this branch. Such content goes to the top branch
                            // instead.
                            if (currentY >= maxScrollY && maxScrollY > 0) {
                                // Bas atteint, faire une pause AVANT de remonter
                                Log.d("SynopsisAutoScrollView", "ScrollRunnable: Bas atteint. Pause avant de remonter (scroll à 0).")
                                scrollView.endPaused = true
                                scrollView.handler.postDelayed(ChainedRunnable(this, 18), scrollView.endPauseDelayMs.toLong())
                            } else if (currentY == 0 && scrollView.scroller.isFinished) {
                                // En haut, faire une pause AVANT de descendre
                                Log.d("SynopsisAutoScrollView", "ScrollRunnable: Haut atteint/Initial. Pause avant de descendre.")
                                scrollView.startPaused = true
                                scrollView.handler.postDelayed(OffsetRunnable(maxScrollY, currentY, 5, this), scrollView.startPauseDelayMs.toLong())
                            } else if (scrollView.scroller.isFinished && SynopsisAutoScrollView.canScroll(scrollView)) {
                                // Sinon, défiler jusqu'en bas à vitesse constante (au moins une seconde)
                                val distance = maxScrollY - currentY
                                if (distance > 0) {
                                    // For example, distance 300 px at scrollSpeed 50 gives
                                    // 300*1000/50 = 6000 ms, and distance 20 gives 400 ms, raised
                                    // to 1000 ms. A scrollSpeed of 0 would throw
                                    // ArithmeticException.
                                    val duration = Math.max(1000, distance * 1000 / scrollView.scrollSpeedPixelsPerSecond)
                                    scrollView.scroller.startScroll(0, currentY, 0, distance, duration)
                                    scrollView.postInvalidateOnAnimation()
                                } else {
                                    // When there is nothing left to travel, the scroll runnable is
                                    // posted again at once instead of starting a scroll.
                                    scrollView.handler.post(scrollView.scrollRunnable)
                                }
                            }
                        }
                    }
                } else {
                    Log.d("SynopsisAutoScrollView", "ScrollRunnable: Arrêté (isScrolling=${scrollView.autoScrollEnabled}, userPaused=${scrollView.userPaused})")
                }
            }
            3 -> {
                val activity = target as SubscriptionActivity
                // Focus moves only when neither a purchase nor a redeem is in progress.
                if (!activity.isPurchaseBusy && !activity.isRedeemBusy) {
                    activity.focusFirstAvailableControl()
                }
            }
            else -> {
                val owner = target as SeekKeyListener
                // The key-driven seek is over once the pending position is applied.
                owner.seekFromKey = false
                owner.seekToPending(true)
            }
        }
    }
}
