/*
 * Vertical ScrollView that auto-scrolls its single child using a linear Scroller. `computeScroll`
 * moves the view to the scroller's current offset each frame. When the scroller is idle and
 * auto-scroll is on and not paused, it posts `scrollRunnable` on the main-thread handler.
 * `stopAutoScroll` clears the flags, drops pending posts and aborts the scroller, and detaching
 * from the window calls it.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

import app.ui.MultiTaskRunnable;

public class SynopsisAutoScrollView extends ScrollView {
    public final Scroller scroller;
    public final Handler handler;
    public final MultiTaskRunnable scrollRunnable;

    public boolean autoScrollEnabled = false;
    public boolean startPaused = false;
    public boolean endPaused = false;

    public int startDelayMs = 5000;
    public int endPauseDelayMs = 5000;
    public int startPauseDelayMs = 5000;
    public int scrollSpeedPixelsPerSecond = 10;

    public SynopsisAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        handler = new Handler(Looper.getMainLooper());
        scrollRunnable = new MultiTaskRunnable(this, 1);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * True when the child is taller than the space inside the padding. For example, a 300 px view
     * with 10 px top and bottom padding and a 290 px child gives 300 < 310, which is true.
     */
    public static boolean canScroll(SynopsisAutoScrollView view) {
        View child = view.getChildAt(0);
        if (child == null) return false;

        int childHeight = child.getHeight();

        return view.getHeight() < childHeight + view.getPaddingTop() + view.getPaddingBottom();
    }

    public static int getMaxScrollYOf(SynopsisAutoScrollView view) {
        return view.getMaxScrollY();
    }

    /**
     * Example: a 500 px child in a 300 px view with 20 px padding on each side gives a 260 px
     * viewport and 240 px of scroll. Content that fits gives 0.
     */
    private int getMaxScrollY() {
        View child = getChildAt(0);

        if (child == null) return 0;

        int childHeight = child.getHeight();
        int viewHeight = getHeight();
        int viewportHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        return Math.max(0, childHeight - viewportHeight);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops auto-scroll so the main-looper handler doesn't keep running the runnable for a
        // detached view.
        stopAutoScroll();
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();

        // While the scroller is animating, the view jumps to its current y, and the animation
        // invalidate makes `computeScroll` run again on the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
        else if (autoScrollEnabled && !startPaused && !endPaused) {
            Log.d("SynopsisAutoScrollView", "computeScroll : scroller fini, relance de scrollRunnable");
            handler.post(scrollRunnable);
        }
    }

    public void setScrollSpeedPixelsPerSecond(int scrollSpeedPixelsPerSecond) {
        // Clamped to at least 1, so 0 or -5 becomes 1. The delay setters store their values
        // unchecked.
        this.scrollSpeedPixelsPerSecond = Math.max(1, scrollSpeedPixelsPerSecond);
    }

    public void setStartDelayMs(int startDelayMs) {
        this.startDelayMs = startDelayMs;
    }

    public void setEndPauseDelayMs(int endPauseDelayMs) {
        this.endPauseDelayMs = endPauseDelayMs;
    }

    public void setStartPauseDelayMs(int startPauseDelayMs) {
        this.startPauseDelayMs = startPauseDelayMs;
    }

    /**
     * Clearing the flags stops `computeScroll` from posting again. `userPaused` is left as it is.
     */
    public final void stopAutoScroll() {
        autoScrollEnabled = false;
        startPaused = false;
        endPaused = false;
        handler.removeCallbacks(scrollRunnable);
        if (!scroller.isFinished())scroller.abortAnimation();
    }


    /** Set while the user holds the auto-scroll (the scroll runnable stops until it is cleared). */
    public boolean userPaused = false;
}
