/*
 * Describes a display mode by size and refresh rate, and decides whether that rate suits a video
 * frame rate. toString formats the mode and marks the current one.
 */
package app.ui;

import app.sync.StringUtils;

public final class GradientPalette {

    private static final float REFRESH_RATE_TOLERANCE = 0.1f;

    public final int width;
    public final int height;
    public final float refreshRate;
    public final boolean current;

    public GradientPalette(float refreshRate, int width, int height, boolean current) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
        this.current = current;
    }

    public static boolean approximatelyEqual(float first, float second) {
        return Math.abs(first - second) < REFRESH_RATE_TOLERANCE;
    }

    /**
     * A mode matches when its rate is 1 to 4 times the frame rate within 0.1 Hz, such as 50 Hz for
     * 25 fps or 60 Hz for 30 fps. A zero or negative frame rate never matches.
     */
    public final boolean matchesFrameRate(float frameRate) {
        if (frameRate <= 0f) {
            return false;
        }

        float modeRefreshRate = refreshRate;

        // For 24 fps on a 60 Hz mode, the gaps are 36, 12, 12 and 36, so no multiple matches and
        // the check falls through.
        if (Math.abs(modeRefreshRate - frameRate) <= REFRESH_RATE_TOLERANCE ||
            Math.abs(modeRefreshRate - 2 * frameRate) <= REFRESH_RATE_TOLERANCE ||
            Math.abs(modeRefreshRate - 3 * frameRate) <= REFRESH_RATE_TOLERANCE ||
            Math.abs(modeRefreshRate - 4 * frameRate) <= REFRESH_RATE_TOLERANCE) {
            return true;
        }

        return (approximatelyEqual(frameRate, 23.976f) && approximatelyEqual(modeRefreshRate, 24f)) ||
                (approximatelyEqual(frameRate, 29.97f) && approximatelyEqual(modeRefreshRate, 30f));
    }

    @Override
    public final String toString() {
        String base = width + "x" + height + "@" + String.format("%.2f", refreshRate) + "Hz";
        return current ? StringUtils.concat(base, " (actuel)") : base;
    }
}
