package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Deferred player step chosen by kind. Kind 6 resumes a film at its saved position once the
 * player has started.
 */
public final class i_2 implements Runnable {
    public final int kind;
    public final long first;
    public final long second;
    public final Object target;

    public i_2(int kind, long first, long second, Object target) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                ExoPlayer player = activity.player;
                // The activity may have released its player during the delay.
                if (player != null) {
                    player.seekTo(first);
                    activity.onPlaybackStarted();
                }
                break;
            }
        }
    }
}
