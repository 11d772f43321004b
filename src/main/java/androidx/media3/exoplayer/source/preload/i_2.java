package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Deferred player step chosen by kind. Kind 4 closes a global search batch. Kind 6 resumes a film at its saved position once the
 * player has started. Kind 7 opens the films screen from the live player.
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
            case 7: {
                // The live player's Films control (first = profile, second = playlist), off the UI thread: the films
                // screen opens on the films group the profile opened last, when it is one of the playlist's.
                com.albevo.wave_iptv.VideoPlayerActivity_TV player = (com.albevo.wave_iptv.VideoPlayerActivity_TV) target;
                com.albevo.wave_iptv.entity.GroupEntity group = com.albevo.wave_iptv.AppDatabase.getInstance(player).groupDao()
                        .findById(app.auth.SessionManager.getInstance(player).getLastGroupId(first));
                String name = group != null && group.playlistId == second ? group.getOriginalName() : null;
                player.runOnUiThread(() -> player.openFilmsActivity(name));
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
