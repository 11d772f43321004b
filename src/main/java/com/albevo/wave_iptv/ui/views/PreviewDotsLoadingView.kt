/*
 * Draws three dots in a row that pulse in a staggered wave as a loading indicator. The constructor
 * builds the dots at rest. startAnimations gives each dot one looping animator, and stopAnimations
 * cancels them and restores the rest pose. The attach, detach and visibility callbacks call these
 * two methods.
 */
package com.albevo.wave_iptv.ui.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.apollogroup.tvplayer.R

import androidx.core.content.ContextCompat

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class PreviewDotsLoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val dotViews = ArrayList<View>()
    /**
     * Holds one animator per dot during a run and is emptied by stopAnimations; startIfNotRunning
     * checks it to tell whether a run is live.
     */
    val animators = ArrayList<ObjectAnimator>()

    // Shared by all dot animators
    val interpolator = FastOutSlowInInterpolator()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        isFocusable = false
        isClickable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        val dotSize = resources.getDimensionPixelSize(R.dimen.preview_dot_size)
        val dotSpacing = resources.getDimensionPixelSize(R.dimen.preview_dot_spacing)
        val drawable = ContextCompat.getDrawable(context, R.drawable.preview_dot_drawable)

        repeat(3) { index ->
            val dot = View(context)
            val layoutParams = LayoutParams(dotSize, dotSize).apply {
                if (index > 0) {
                    // Only dots after the first get a margin, so the gaps fall between dots and
                    // not before the first one.
                    leftMargin = dotSpacing
                }
            }
            dot.layoutParams = layoutParams
            // Each dot needs its own mutated copy of the drawable so that state changes stay with
            // that dot; a missing drawable leaves the dot with no background.
            dot.background = drawable?.constantState?.newDrawable()?.mutate()

            // Pre-set initial low state
            dot.scaleX = 0.7f
            dot.scaleY = 0.7f
            dot.alpha = 0.3f

            addView(dot)
            dotViews.add(dot)
        }
    }

    fun startIfNotRunning() {
        // An empty or finished set of animators lets a start through, while a live run is left
        // untouched, so the wave does not restart mid-cycle.
        if (visibility == VISIBLE && !animators.any { it.isRunning }) {
            startAnimations()
        }
    }

    fun startAnimations() {
        // Ensure clean state before starting
        stopAnimations()

        dotViews.forEachIndexed { index, dot ->
            // Single ObjectAnimator per dot
            val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1.2f, 0.7f)
            val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f, 1.2f, 0.7f)
            val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1.0f, 0.3f)

            val animator = ObjectAnimator.ofPropertyValuesHolder(dot, scaleX, scaleY, alpha).apply {
                duration = 720L
                this.interpolator = this@PreviewDotsLoadingView.interpolator
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                // Delays of 0, 140 and 280 ms apply only to the first cycle, so the dots stay that
                // far out of phase on every repeat of the 720 ms loop.
                startDelay = index * 140L
                start()
            }
            animators.add(animator)
        }
    }

    fun stopAnimations() {
        animators.forEach(ObjectAnimator::cancel)
        animators.clear()
        // Leave them in a neutral/low state
        dotViews.forEach {
            // These are the same values as the constructor's rest pose, so a later start begins
            // without a visible jump.
            it.scaleX = 0.7f
            it.scaleY = 0.7f
            it.alpha = 0.3f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) startAnimations()
    }

    override fun onDetachedFromWindow() {
        // Stop on detach
        stopAnimations()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only react to this view's own visibility
        if (changedView === this) {
            if (visibility == VISIBLE) startAnimations() else stopAnimations()
        }
    }
}
