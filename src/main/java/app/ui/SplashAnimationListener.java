/*
 * Drives the looping splash animation from one ValueAnimator. On each frame it reads the animated
 * fraction and passes it to static SplashActivity helpers for the logo scale, pulse alpha, dot
 * rotation, ring scale and label fade, plus the activity's fadeView for the footer. Each element
 * after the logo gets the fraction shifted by a fixed phase and wrapped into [0, 1), so the
 * elements peak one after another rather than together. Every tuning value is fixed at
 * construction and read unchanged on every frame.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final SplashActivity activity;
    public final ImageView logo;
    /**
     * Scale range handed to pulseLogo together with the unshifted fraction.
     */
    public final float logoScaleFrom;
    public final float logoScaleTo;
    public final View pulseView;
    public final float pulseAlphaMin;
    public final float pulseAlphaMax;
    public final float pulseAlphaBase;
    public final View dotView;
    /**
     * Start, middle and end rotations handed to pulseRotation for dotView.
     */
    public final float rotationStart;
    public final float rotationMid;
    public final float rotationEnd;
    public final View ringView;
    /**
     * Four values handed to pulseScale for ringView, in this order.
     */
    public final float scaleStart;
    public final float scaleEnd;
    public final float scaleOffset;
    public final float scaleAmplitude;
    public final TextView label;
    public final float textAlphaMin;
    public final float textAlphaMax;
    public final float textAlphaBase;
    public final View footer;

    public SplashAnimationListener(
            SplashActivity activity,
            ImageView logo,
            float logoScaleFrom,
            float logoScaleTo,
            View pulseView,
            float pulseAlphaMin,
            float pulseAlphaMax,
            float pulseAlphaBase,
            View dotView,
            float rotationStart,
            float rotationMid,
            float rotationEnd,
            View ringView,
            float scaleStart,
            float scaleEnd,
            float scaleOffset,
            float scaleAmplitude,
            TextView label,
            float textAlphaMin,
            float textAlphaMax,
            float textAlphaBase,
            View footer) {
        this.activity = activity;
        this.logo = logo;
        this.logoScaleFrom = logoScaleFrom;
        this.logoScaleTo = logoScaleTo;
        this.pulseView = pulseView;
        this.pulseAlphaMin = pulseAlphaMin;
        this.pulseAlphaMax = pulseAlphaMax;
        this.pulseAlphaBase = pulseAlphaBase;
        this.dotView = dotView;
        this.rotationStart = rotationStart;
        this.rotationMid = rotationMid;
        this.rotationEnd = rotationEnd;
        this.ringView = ringView;
        this.scaleStart = scaleStart;
        this.scaleEnd = scaleEnd;
        this.scaleOffset = scaleOffset;
        this.scaleAmplitude = scaleAmplitude;
        this.label = label;
        this.textAlphaMin = textAlphaMin;
        this.textAlphaMax = textAlphaMax;
        this.textAlphaBase = textAlphaBase;
        this.footer = footer;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Fraction of the current cycle from 0 to 1; the logo uses it directly and is the only
        // unshifted element.
        float progress = animation.getAnimatedFraction();

        SplashActivity act = this.activity;
        ImageView targetImage = this.logo;
        int stateConstant = SplashActivity.INITIAL_STATE;
        SplashActivity.pulseLogo(targetImage, progress, this.logoScaleFrom, this.logoScaleTo);

        // Chaque élément est décalé en phase pour un effet en cascade
        View pulseTargetView = this.pulseView;
        // pulseView, dotView and ringView are optional and are skipped when null.
        if (pulseTargetView != null) {
            // Shift then wrap: at progress 0.9 the pulse phase is 1.08 % 1 = 0.08, so it restarts
            // its cycle before the logo does.
            float phase1 = (0.18f + progress) % 1.0f;
            SplashActivity.pulseAlpha(pulseTargetView, phase1, this.pulseAlphaMin, this.pulseAlphaMax, this.pulseAlphaBase);
        }

        View dotTargetView = this.dotView;
        if (dotTargetView != null) {
            float phase2 = (0.36f + progress) % 1.0f;
            SplashActivity.pulseRotation(dotTargetView, phase2, this.rotationStart, this.rotationMid, this.rotationEnd);
        }

        View ringTargetView = this.ringView;
        if (ringTargetView != null) {
            float phase3 = (0.54f + progress) % 1.0f;
            SplashActivity.pulseScale(ringTargetView, phase3, this.scaleStart, this.scaleEnd, this.scaleOffset, this.scaleAmplitude);
        }

        TextView labelTargetView = this.label;
        // Offsets rise 0.18, 0.36, 0.54, 0.72, then 0.88 for the footer, spreading the five
        // shifted elements across one cycle.
        float phase4 = (0.72f + progress) % 1.0f;
        SplashActivity.fadeText(labelTargetView, phase4, this.textAlphaMin, this.textAlphaMax, this.textAlphaBase);

        // The footer goes through an instance method on the activity rather than a static helper.
        act.fadeView(this.footer, (progress + 0.88f) % 1.0f);
    }
}
