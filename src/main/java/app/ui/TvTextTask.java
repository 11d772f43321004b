/*
 * Deferred TV player step that uses one string in four ways chosen by the action code. It can be
 * the origin label for an audio passthrough check, the playlist name shown in bufferLabel, the
 * argument to openFilmsActivity, or the status text.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.Format;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Actions différées sur VideoPlayerActivity_TV portant un texte.
 */
public final class TvTextTask implements Runnable {

    public final int action;
    public final VideoPlayerActivity_TV activity;
    public final String text;

    public TvTextTask(VideoPlayerActivity_TV activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        String text = this.text;
        VideoPlayerActivity_TV activity = this.activity;
        switch (action) {
            case 0:
                if (activity.player != null) {
                    Format fmt3 = activity.player.getAudioFormat();
                    // Checked only while passthrough is active and not paused. An unmapped MIME
                    // type gives -1 and is left alone.
                    if (fmt3 != null && activity.passthroughActive && !activity.isPaused) {
                        int encoding = VideoPlayerActivity_TV.audioMimeToCodecId(fmt3.sampleMimeType);
                        if (encoding != -1 && !activity.supportsAudioFormat(fmt3)) {
                            // The flags change before the reinit. With passthroughActive false and
                            // isPaused true, later runs of this check skip, so the PCM fallback
                            // starts once.
                            activity.isPaused = true;
                            activity.fallbackActive = true;
                            activity.passthroughActive = false;
                            Log.w("VideoPlayerActivity_TV", "Audio passthrough unsupported for format=" + fmt3.sampleMimeType + " origin=" + text + ", fallback PCM");
                            activity.reinitPlayerAfterPassthrough();
                        }
                    }
                }
                break;
            case 1:
                if (activity.bufferLabel != null) {
                    // text must be non-null here; an empty string shows the generic
                    // active-playlist label instead of the formatted name.
                    if (!text.isEmpty()) {
                        activity.bufferLabel.setText(activity.getString(R.string.player_navigator_playlist_format, new Object[]{text}));
                    } else {
                        activity.bufferLabel.setText(activity.getString(R.string.ui_playlist_active));
                    }
                }
                break;
            case 2:
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                activity.openFilmsActivity(text);
                break;
            default:
                if (activity.statusText != null) {
                    activity.statusText.setText(text);
                    // 8 and 0 are View.GONE and View.VISIBLE, so null or empty text hides the
                    // status line.
                    activity.statusText.setVisibility(TextUtils.isEmpty(text) ? 8 : 0);
                }
                break;
        }

    }
}
