package app.framerate;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * The frame rate probed for a film or episode URL arrives on the main thread: it is kept for the
 * content (when that URL still plays), shown, and applied to the display when auto frame rate is on.
 */
public final class FrameRateUpdateTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final String url;
    public final float fps;

    public FrameRateUpdateTask(VideoPlayerActivity activity, String url, float fps) {
        this.activity = activity;
        this.url = url;
        this.fps = fps;
    }

    @Override
    public void run() {
        VideoPlayerActivity activity = this.activity;
        if (activity.isFinishing() || url == null || !url.equals(activity.getVideoUrl())) {
            return;
        }
        activity.bufferedRatio = fps;
        String contentId = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.episodeId;
        if (contentId != null) {
            activity.getSharedPreferences("PlayerPreferences", VideoPlayerActivity.MODE_PRIVATE).edit()
                    .putFloat("frame_rate_" + contentId, fps).apply();
        }
        activity.updateInfoBar();
        int mode = activity.getSharedPreferences("IPTVPrefs", VideoPlayerActivity.MODE_PRIVATE).getInt("auto_framerate_mode_vod", 0);
        if (mode != 0) {
            activity.applyFrameRate("mediaextractor", fps);
        }
    }
}
