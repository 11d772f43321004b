package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Deferred player step chosen by kind. Kind 4 closes a global search batch. Kind 6 resumes a film at its saved position once the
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
            case 4: {
                // The sectioned search's batch ended (first = cancel snapshot, second = request id):
                // a current search stops being in progress and its list or empty state shows.
                com.albevo.wave_iptv.GlobalSearchActivity search = (com.albevo.wave_iptv.GlobalSearchActivity) target;
                if (search.isCurrentRequest(first, second)) {
                    search.searchInProgress = false;
                    search.updateResultsVisibility();
                }
                break;
            }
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
