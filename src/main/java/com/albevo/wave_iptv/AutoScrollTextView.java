/*
 * Scrolls the text vertically in an endless loop when it is taller than the view. On the first
 * overflow, startScrolling replaces the text with five copies joined by blank lines, waits for the
 * next layout through a one-shot global layout listener, then measures again. It then runs a
 * linear, infinitely repeating ValueAnimator whose values go to AutoScrollAnimatorListener.
 * Changes to attachment, visibility, window focus and text stop the scroll and start it again.
 * pauseScroll and resumeScroll keep the scroll position across a pause by using savedScrollY,
 * positionRestorable, restartFromTop and startDelayPending.
 */
package com.albevo.wave_iptv;

import app.data.dao.FadeOutListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.AutoScrollAnimatorListener;

public class AutoScrollTextView extends AppCompatTextView {

    // ── Vitesse / délai ───────────────────────────────────────────────────────
    private int     scrollSpeedPxPerSecond = 4;
    /**
     * The delay applies only when startDelayPending is false, so the first start waits 5000 ms and
     * a start after resumeScroll does not wait.
     */
    private int     scrollStartDelayMs     = 5000; // délai avant démarrage (ms) — modifiable via setScrollStartDelayMs
    // ── Contrôle externe ──────────────────────────────────────────────────────
    private boolean scrollEnabled          = true;
    // ── État interne ──────────────────────────────────────────────────────────
    private boolean layoutListenerAttached = false;
    private boolean needsReset             = false;
    /**
     * When false, resetScroll leaves the scroll position where it is. It is cleared by
     * pauseScroll, and by stopScroll while scrolling is disabled, and resetScroll sets it back to
     * true.
     */
    private boolean positionRestorable     = true;
    /**
     * startScrolling reads this once and then sets it back to true, so only the start that follows
     * resumeScroll continues from the current scrollY.
     */
    private boolean restartFromTop         = true;
    private boolean startDelayPending      = false; // délai de démarrage en attente
    /**
     * Captured before stopScroll runs and later clamped in resumeScroll to the current layout's
     * maximum scroll.
     */
    private int     savedScrollY           = 0;  // position sauvegardée avant pause
    /**
     * Set by startScrolling to 0, or to the clamped current scrollY, just before the animator
     * starts.
     */
    public float   scrollOffset = 0f;
    public float   pendingScroll = 0f;

    private ValueAnimator scrollAnimator;
    private CharSequence baseText;
    private BufferType bufferType;
    /**
     * True while the class swaps between the base text and the looped text, so setText then keeps
     * baseText and the loop measurements.
     */
    private boolean settingText = false;

    /**
     * "\n\n" contains two line breaks, so the separator between copies counts as two lines.
     */
    public static final int loopSeparatorLines = countLineBreakTokens("\n\n");
    public boolean loopTextApplied = false;
    private float contentHeight = 0f;
    private float overflowHeight = 0f;
    public float loopCycleHeight = 0f;
    public float loopCycleLength = 0f;

    /**
     * Counts only '\n' characters and returns 0 for empty or null input.
     */
    private static int countLineBreakTokens(String token) {
        if (TextUtils.isEmpty(token)) return 0;
        int count = 0;
        for (int i = 0; i < token.length(); i++) {
            if (token.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * With a line height of 30 px and two separator lines, this gives 60 px.
     */
    private float getLoopSeparatorHeightPx() {
        if (loopSeparatorLines <= 0) return 0f;
        return loopSeparatorLines * (float) getLineHeight();
    }

    /**
     * Calling the observer after it is no longer alive would throw, so the removal only happens on
     * a live observer.
     */
    private void removeGlobalLayoutListenerSafe(ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Falls back to the displayed text when no base text has been recorded, and never returns
     * null.
     */
    public CharSequence getBaseText() {
        if (!TextUtils.isEmpty(baseText)) return baseText;
        CharSequence txt = getText();
        return txt != null ? txt : "";
    }

    // Se retire au prochain layout puis relance le scroll
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The flag is cleared before removal so that a later addLayoutListener call can
            // register the listener again.
            layoutListenerAttached = false;
            removeGlobalLayoutListenerSafe(this);
            startScrolling();
        }
    };

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(null);
        setVerticalScrollBarEnabled(false);
    }

    private void addLayoutListener() {
        if (layoutListenerAttached) return;
        layoutListenerAttached = true;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Returns to the top only when the position may be restored, then allows restoring again for
     * the next reset.
     */
    private void resetScroll() {
        needsReset = false;
        setVerticalFadingEdgeEnabled(false);
        if (positionRestorable) {
            scrollTo(0, 0);
            scrollOffset = 0f;
        }
        pendingScroll = 0f;
        positionRestorable = true;
    }

    /** Met le scroll en pause et sauvegarde la position courante. */
    public final void pauseScroll() {
        // The position is read before stopScroll runs. Because scrolling is now disabled,
        // stopScroll clears positionRestorable and the reset does not jump to the top. The saved
        // position is then reapplied.
        savedScrollY   = getScrollY();
        scrollEnabled  = false;
        positionRestorable = false;
        stopScroll();
        scrollTo(0, Math.max(0, savedScrollY));
        scrollOffset = savedScrollY;
    }

    /** Arrête puis relance le scroll. */
    public void restartScroll() {
        stopScroll();
        // Posting defers the start until the current layout or event pass has finished.
        if (isAttachedToWindow() && scrollEnabled) {
            post(this::tryStartScroll);
        }
    }

    /** Réactive le scroll et reprend depuis la position sauvegardée. */
    public final void resumeScroll() {
        if (!scrollEnabled) {
            scrollEnabled = true;
            // NE PAS appeler restartScroll() ici : cela restaure scrollY=0
            // via stopScroll() puis tryStartScroll() reprendrait depuis le haut.
            // On positionne directement sur savedScrollY et on lance l'animation.
        }
        // Après pause, le prochain tryStartScroll doit repartir depuis savedScrollY,
        // pas depuis le haut.
        restartFromTop = false;
        startDelayPending = true; // pas de délai lors d'une reprise
        // Restaurer la position sauvegardée immédiatement (clampée si nécessaire)
        int target = Math.max(0, savedScrollY);
        // The target is clamped to the layout's scroll range. For example, with a 1000 px layout
        // and 400 px visible, the maximum is 600, so a saved 800 becomes 600.
        if (getLayout() != null) {
            int visible = getHeight() - getPaddingTop() - getPaddingBottom();
            int maxS    = Math.max(0, getLayout().getHeight() - visible);
            target = Math.min(target, maxS);
        }
        scrollTo(0, target);
        tryStartScroll();
    }

    private void startScrolling() {
        Layout layout = getLayout();
        if (layout == null) {
            addLayoutListener();
            return;
        }

        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availableHeight <= 0) {
            stopScroll();
            return;
        }

        // The threshold is 10% of a line, with a minimum of 1 px. For a 32 px line, round(3.2)
        // gives 3, so an overflow of 3 px or less does not scroll.
        int threshold = Math.max(1, Math.round(getLineHeight() * 0.1f));

        int totalHeight;
        if (!loopTextApplied) {
            totalHeight = layout.getHeight();
            int maxScroll = totalHeight - availableHeight;
            if (maxScroll <= threshold) {
                if (loopTextApplied && !settingText) {
                    settingText = true;
                    super.setText(baseText, bufferType);
                    settingText = false;
                    loopTextApplied = false;
                }
                stopScroll();
                return;
            }
            // These measurements come from the plain text, before the looped copies are applied.
            contentHeight = totalHeight;
            overflowHeight = maxScroll;
            loopCycleHeight = contentHeight + getLoopSeparatorHeightPx();
            // Four extra cycles correspond to the five copies. For example, with content 500,
            // available 300 and a 30 px line: overflow 200, cycle 560, length 200 + 2240 = 2440.
            loopCycleLength = overflowHeight + loopCycleHeight * 4f;
            // Swaps in the looped text and returns. The layout listener calls back after the
            // relayout, and that pass takes the loopTextApplied branch. With an empty base text,
            // execution falls through and uses the current layout.
            if (!settingText && !TextUtils.isEmpty(baseText)) {
                settingText = true;
                CharSequence looped = createLoopedText(baseText);
                super.setText(looped, bufferType);
                settingText = false;
                loopTextApplied = true;
                addLayoutListener();
                return;
            }
            totalHeight = getLayout().getHeight();
        } else {
            totalHeight = layout.getHeight();
        }

        // This is the scroll range, not the visible height: the total height minus the space
        // available.
        int visibleHeight = totalHeight - availableHeight;
        if (visibleHeight <= threshold) {
            if (loopTextApplied && !settingText) {
                settingText = true;
                super.setText(baseText, bufferType);
                settingText = false;
                loopTextApplied = false;
            }
            stopScroll();
            return;
        }

        if (loopTextApplied) {
            // The estimate is replaced by the measured overflow of the looped layout.
            loopCycleLength = visibleHeight;
            if (loopCycleHeight <= 0f) {
                loopCycleHeight = loopCycleLength;
            }
        }

        // The duration is 1000 × distance / speed in ms. For example, 2440 px at 4 px/s gives
        // 610000 ms, which is capped to 120000, so long texts scroll faster than the set speed.
        long duration = (long) Math.ceil(1000f * visibleHeight / scrollSpeedPxPerSecond);
        // Durée max 2 min
        duration = Math.min(duration, 120_000L);
        if (duration <= 0) duration = 1;

        // Cancelling the previous animator ensures only one animator drives the scroll at a time.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }

        pendingScroll = 0f;
        if (restartFromTop) {
            scrollTo(0, 0);
            scrollOffset = 0f;
        } else {
            // After a resume, scrolling continues from the current scrollY, clamped to the
            // animation distance.
            scrollOffset = Math.min(getScrollY(), visibleHeight);
            scrollTo(0, Math.round(scrollOffset));
        }
        pendingScroll = 0f;
        restartFromTop = true;

        final float scrollDistance = visibleHeight;

        // Animates from 0 to the scroll distance and restarts from 0 on each repeat. Each value is
        // handled by AutoScrollAnimatorListener together with the distance.
        ValueAnimator animator = ValueAnimator.ofFloat(0, scrollDistance);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        // The start delay is used once. Clearing the flag means every later start waits for the
        // configured delay again.
        long startDelay = startDelayPending ? 0 : scrollStartDelayMs;
        startDelayPending = false;
        animator.setStartDelay(startDelay);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new AutoScrollAnimatorListener(this, scrollDistance));

        animator.addListener(new FadeOutListener(this, 7));
        animator.start();
        scrollAnimator = animator;
    }

    /** Répète le texte 5 fois, séparé par "\n\n", pour un défilement en boucle. */
    private static CharSequence createLoopedText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // TextUtils.concat keeps any spans of each copy.
        CharSequence[] parts = new CharSequence[9];
        int index = 0;
        for (int copy = 0; copy < 5; copy++) {
            if (copy > 0) {
                parts[index++] = "\n\n";
            }
            parts[index++] = text;
        }
        return TextUtils.concat(parts);
    }

    private void tryStartScroll() {
        // Starting is refused while paused, detached or with empty text. Without a completed
        // layout, the start is deferred to the next global layout.
        if (!scrollEnabled)                     return;
        if (!isAttachedToWindow()
                || TextUtils.isEmpty(getText())) return;
        if (isLaidOut() && getLayout() != null) {
            startScrolling();
        } else {
            addLayoutListener();
        }
    }

    /**
     * resetScroll runs only when no animator was active, so stopping a running animation leaves
     * the scroll position unchanged.
     */
    public void stopScroll() {
        layoutListenerAttached = false;
        removeGlobalLayoutListenerSafe(layoutListener);
        // scrollEnabled géré par les callers (pauseScroll / resumeScroll)
        if (!scrollEnabled) {
            positionRestorable = false;
        }
        boolean wasAnimating = scrollAnimator != null;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        pendingScroll = 0f;
        if (!wasAnimating || needsReset) {
            resetScroll();
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryStartScroll();
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Stopping before the super call removes the listener while the view tree observer is
        // still reachable.
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also fires for the internal swap between base and looped text, and each time restarts
        // through a posted tryStartScroll.
        if (isAttachedToWindow()) restartScroll();
    }

    // restartScroll() ne relance rien si scrollEnabled=false.
    @Override
    protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            // Only changes to this view's own visibility are handled; changes on ancestor views
            // are ignored.
            if (visibility == VISIBLE) restartScroll(); else stopScroll();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) restartScroll(); else stopScroll();
    }

    public void setScrollSpeedPxPerSecond(int speed) {
        // A minimum speed of 1 keeps the duration computation from dividing by zero.
        scrollSpeedPxPerSecond = Math.max(1, speed);
        restartScroll();
    }

    public void setScrollStartDelayMs(int delayMs) {
        // Negative delays are raised to 0, and the scroll restarts so the new value takes effect.
        scrollStartDelayMs = Math.max(0, delayMs);
        restartScroll();
    }

    @Override
    public final void setText(CharSequence text, @Nullable BufferType type) {
        // A null buffer type is treated as NORMAL and is also stored for later swaps.
        BufferType effectiveType = type != null ? type : BufferType.NORMAL;
        // Only outside calls record the new base text and clear the loop measurements, so the next
        // start measures the plain text again.
        if (!settingText) {
            baseText = text != null ? text : "";
            bufferType = effectiveType;
            loopTextApplied = false;
            contentHeight = 0f;
            overflowHeight = 0f;
            loopCycleHeight = 0f;
            loopCycleLength = 0f;
        }
        stopScroll();
        super.setText(text, effectiveType);
        // Relancer le scroll après la mise à jour du texte
        if (isAttachedToWindow()) {
            // Posting lets the new text lay out before startScrolling measures it.
            post(this::tryStartScroll);
        }
    }

    }
