package app.ui

import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Worker

import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity

import java.lang.ref.ReferenceQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.Lock
import java.util.logging.Level

/**
 * The kind value picks the branch, and target must be the type that branch casts to, or the cast
 * throws ClassCastException. Any kind outside 0 to 13 falls through to the za.f_2 branch at the
 * end.
 */
class MultiTaskRunnable(val target: Any, val kind: Int) : Runnable {

    /**
     * This is called from kind 10 while the read lock and the transaction are held. When no rows
     * are flagged, tracker.h is left untouched. When rows are flagged and h is null, the
     * IllegalStateException thrown here is caught in kind 10, which then reports no ids.
     */
    fun collectInvalidatedIds(): Set<Int> {
        val tracker = target as p2.q_2
        val ids = buildSet {
            tracker.a.p(o4.c_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;")).use { cursor ->
                while (cursor.moveToNext()) {
                    // The query uses SELECT *, so this depends on the id being the first column of
                    // the table.
                    add(cursor.getInt(0))
                }
            }
        }
        if (ids.isNotEmpty()) {
            if (tracker.h == null) {
                throw IllegalStateException("Required value was null.")
            }
            val statement = tracker.h ?: throw IllegalArgumentException("Required value was null.")
            statement.d()
        }
        return ids
    }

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
                                    if (childAt2 is ProgramGuideItemView) {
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
                    // The guide follows the day change only when it is showing today.F(-1L), the
                    // case the log calls yesterday to today. Any other date the user picked is
                    // kept.
                    if (fragment.displayedDate == today.F(-1L)) {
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
                    if (scrollView.isPausedInternal) {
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
                                scrollView.isPausedInternal = true
                                scrollView.scrollHandler.postDelayed(ChainedRunnable(this, 18), scrollView.endPauseDelay)
                            } else if (currentY == 0 && scrollView.scroller.isFinished) {
                                // En haut, faire une pause AVANT de descendre
                                Log.d("SynopsisAutoScrollView", "ScrollRunnable: Haut atteint/Initial. Pause avant de descendre.")
                                scrollView.isPausedInternal = true
                                scrollView.scrollHandler.postDelayed(OffsetRunnable(maxScrollY, currentY, 5, this), scrollView.startDelay)
                            } else if (scrollView.scroller.isFinished && SynopsisAutoScrollView.canScroll(scrollView)) {
                                // Sinon, défiler jusqu'en bas à vitesse constante (au moins une seconde)
                                val distance = maxScrollY - currentY
                                if (distance > 0) {
                                    // For example, distance 300 px at scrollSpeed 50 gives
                                    // 300*1000/50 = 6000 ms, and distance 20 gives 400 ms, raised
                                    // to 1000 ms. A scrollSpeed of 0 would throw
                                    // ArithmeticException.
                                    val duration = Math.max(1000, distance * 1000 / scrollView.scrollSpeed)
                                    scrollView.scroller.startScroll(0, currentY, 0, distance, duration)
                                    scrollView.postInvalidateOnAnimation()
                                } else {
                                    // When there is nothing left to travel, the scroll runnable is
                                    // posted again at once instead of starting a scroll.
                                    scrollView.scrollHandler.post(scrollView.scrollRunnable)
                                }
                            }
                        }
                    }
                } else {
                    Log.d("SynopsisAutoScrollView", "ScrollRunnable: Arrêté (isScrolling=${scrollView.autoScrollEnabled}, userPaused=${scrollView.userPaused})")
                }
            }
            2 -> (target as h1.d_2).r(0)
            3 -> {
                val activity = target as SubscriptionActivity
                // Focus moves only when neither a purchase nor a redeem is in progress.
                if (!activity.isPurchaseBusy && !activity.isRedeemBusy) {
                    activity.focusFirstAvailableControl()
                }
            }
            4 -> {
                val menuHost = target as i.h0_2
                val callback = menuHost.b
                val menu: Menu = menuHost.s()
                // The calls w() and v() bracket the rebuild only when the menu is an n.k_2.
                // Because v() sits in finally, it runs even if a callback throws.
                val menuBuilder = menu as? n.k_2
                menuBuilder?.w()
                try {
                    menu.clear()
                    // The menu is left empty when either callback returns false. onPreparePanel is
                    // not called when onCreatePanelMenu returns false.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.v()
                }
            }
            5 -> {
                val layout = target as TextInputLayout
                val editText = layout.c.j
                editText.performClick()
                editText.jumpDrawablesToCurrentState()
            }
            6 -> {
                val worker = target as Worker
                // The result of f() goes to e.i. Any Throwable, including Errors, goes to e.j
                // instead, so nothing escapes run().
                try {
                    val complete = worker.f()
                    worker.e.i(complete)
                } catch (exc: Throwable) {
                    worker.e.j(exc)
                }
            }
            7 -> {
                val widget = target as o.i1_2
                widget.o_3 = null
                widget.drawableStateChanged()
            }
            8 -> (target as Toolbar).w()
            9 -> {
                val callback = target as o1.e_2
                val edgeSize = callback.i.o
                val gravity = callback.h
                // Gravity 3 is Gravity.LEFT. Any other value is treated as the right side, which
                // is 5 (Gravity.RIGHT).
                val isLeftDrawer = gravity == 3
                val drawerLayout: DrawerLayout = callback.k
                val drawer = if (isLeftDrawer) {
                    drawerLayout.f(3)
                } else {
                    drawerLayout.f(5)
                }
                // For a left drawer 300 px wide with an edge of 20, the target is -280, so 20 px
                // show. For a right drawer in a layout 1080 px wide, the target is 1060.
                val drawerTargetX = if (isLeftDrawer) {
                    edgeSize - (drawer?.width ?: 0)
                } else {
                    drawerLayout.width - edgeSize
                }

                // The drawer moves only when it sits further out than the peek position and
                // j(drawer) returns 0.
                if (drawer != null && (
                        (isLeftDrawer && drawer.left < drawerTargetX) ||
                        (!isLeftDrawer && drawer.left > drawerTargetX)
                    ) && drawerLayout.j(drawer) == 0) {
                    val lp = drawer.layoutParams as o1.c_2
                    callback.i.u(
                        drawer,
                        drawerTargetX,
                        drawer.top
                    )
                    lp.c = true
                    drawerLayout.invalidate()

                    val gravityToCheck = if (gravity == 3) {
                        5
                    } else {
                        3
                    }
                    val otherDrawer = drawerLayout.f(gravityToCheck)
                    if (otherDrawer != null) {
                        drawerLayout.c(otherDrawer, true)
                    }

                    if (!drawerLayout.u) {
                        val now = SystemClock.uptimeMillis()
                        // Every child gets one cancel event. The flag u keeps this from repeating
                        // on later runs until it is reset.
                        val cancelEvent = MotionEvent.obtain(
                            now,
                            now,
                            3,
                            0.0f,
                            0.0f,
                            0
                        ) // MotionEvent.ACTION_CANCEL

                        val childCount = drawerLayout.childCount
                        for (i in 0 until childCount) {
                            val ch = drawerLayout.getChildAt(i)
                            ch.dispatchTouchEvent(cancelEvent)
                        }
                        cancelEvent.recycle()
                        drawerLayout.u = true
                    }
                }
            }
            10 -> {
                val tracker = target as p2.q_2
                // The read lock covers the checks and the transaction. The finally block releases
                // it even on the early return.
                val lock: Lock = tracker.a.h.readLock()
                var ids: Set<Int> = emptySet()
                lock.lock()
                try {
                    // compareAndSet lets only one run take a pending flag. If f is already false,
                    // or c() fails, or y() is true, the run ends without notifying anyone.
                    if (!tracker.c() || !tracker.f.compareAndSet(true, false) || tracker.a.i().writableDatabase.y()) {
                        return
                    }
                    val writableDB = tracker.a.i().writableDatabase
                    // M() is reached only when collectInvalidatedIds returns normally, while g()
                    // always runs.
                    writableDB.d()
                    try {
                        ids = collectInvalidatedIds()
                        writableDB.M()
                    } finally {
                        writableDB.g()
                    }
                } catch (e: IllegalStateException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    ids = emptySet()
                } catch (e: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    ids = emptySet()
                } finally {
                    lock.unlock()
                }

                // Observers are notified after the lock is released. The loop runs inside
                // synchronized(tracker.k) so the map does not change during iteration under that
                // monitor.
                if (ids.isNotEmpty()) {
                    synchronized(tracker.k) {
                        for (obsWrap in tracker.k) {
                            ((obsWrap as Map.Entry<*, *>).value as p2.o_2).a(ids)
                        }
                    }
                }
            }
            11 -> {
                val runner = target as rd.d_2
                while (true) {
                    // Tasks are taken under the runner's monitor. A null task ends the loop and
                    // lets the thread finish.
                    val task = synchronized(runner) {
                        runner.c()
                    } ?: return
                    // The task must have a non-null c, or this throws NullPointerException.
                    val queue = task.c!!
                    val logIt = rd.d_2.i.isLoggable(Level.FINE)
                    // start is only read when FINE logging is enabled, and the -1 value is never
                    // used otherwise.
                    var start = -1L
                    if (logIt) {
                        start = System.nanoTime()
                        o3.r_2.c(task, queue, "starting")
                    }
                    try {
                        rd.d_2.a(runner, task)
                    } catch (t: Throwable) {
                        // Hand the loop over to a fresh thread before rethrowing
                        var failure = t
                        try {
                            (runner.a.b as ThreadPoolExecutor).execute(this)
                        } catch (e2: Throwable) {
                            // If handing the loop to another thread fails, that exception is
                            // thrown in place of the task's own.
                            failure = e2
                        }
                        if (logIt) {
                            o3.r_2.c(task, queue, "failed a run in " + o3.r_2.n(System.nanoTime() - start))
                        }
                        throw failure
                    }
                    if (logIt) {
                        o3.r_2.c(task, queue, "finished run in " + o3.r_2.n(System.nanoTime() - start))
                    }
                }
            }
            12 -> {
                val cleaner = target as u6.h_2
                // Clears references as the garbage collector enqueues them
                while (true) {
                    try {
                        while (true) {
                            // remove() blocks until the garbage collector enqueues a reference.
                            // Each reference must be a w4.a_2, or the cast throws.
                            cleaner.l((cleaner.c as ReferenceQueue<*>).remove() as w4.a_2)
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            13 -> {
                val helper = target as y0.d_2
                // The flag r gates each frame. Clearing it at the else below stops the re-posting.
                if (helper.r) {
                    val scroller = helper.a
                    // On the first frame after p is set, the start times are reset, g is set to -1
                    // so there is no end time, and h is set to 0.5f.
                    if (helper.p) {
                        helper.p = false
                        val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = currentAnimationTimeMillis
                        scroller.g = -1L
                        scroller.f = currentAnimationTimeMillis
                        scroller.h = 0.5f
                    }
                    // When g <= 0 there is no deadline. Otherwise scrolling continues only until g
                    // + i ms, and only while e() holds.
                    if ((scroller.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + scroller.i.toLong()) && helper.e()) {
                        // When q is set, one ACTION_CANCEL is sent to helper.c before the first
                        // scroll step.
                        if (helper.q) {
                            helper.q = false
                            val now = SystemClock.uptimeMillis()
                            val cv = MotionEvent.obtain(
                                now,
                                now,
                                3,
                                0.0f,
                                0.0f,
                                0
                            ) // MotionEvent.ACTION_CANCEL
                            helper.c.onTouchEvent(cv)
                            cv.recycle()
                        }
                        if (scroller.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.a(currentAnimationTimeMillis2)
                        // The factor 4v(1-v) is 0 at v=0 and v=1 and peaks at 1 when v=0.5. With a
                        // 16 ms frame, v=0.5 and d=2, the step is 32 px, truncated to Int.
                        val scrollDelta =
                            ((currentAnimationTimeMillis2 - scroller.f) * ((value * 4.0f) + ((-4.0f * value) * value)) * scroller.d).toInt()
                        scroller.f = currentAnimationTimeMillis2
                        helper.t.scrollListBy(scrollDelta)
                        // The runnable re-posts itself every animation frame while scrolling
                        // lasts.
                        helper.c.postOnAnimation(this)
                    } else {
                        helper.r = false
                    }
                }
            }
            else -> {
                val owner = target as za.f_2
                // f is cleared before a(true) is called.
                owner.f = false
                owner.a(true)
            }
        }
    }
}
