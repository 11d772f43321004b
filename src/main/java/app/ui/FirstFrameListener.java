/*
 * Receives Media3 analytics events for a VideoPlayerActivity and overrides only the
 * first-rendered-frame callback, whose body reads a static array and the held activity without
 * changing any state.
 */
package app.ui;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FirstFrameListener implements AnalyticsListener {
    public final VideoPlayerActivity activity;

    public FirstFrameListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventInfo, Object output, long renderTimeMs) {
        String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
        this.activity.getClass();
    }
}
