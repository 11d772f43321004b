/*
 * Runs one of three player reactions on VideoPlayerActivity, chosen by the action code: retrying
 * playback, switching audio through applyAudioFallback, or showing an error and closing the
 * activity.
 */
package app.ui;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerErrorTask implements Runnable {

    public final int action;
    public final PlayerEventListener holder;

    public PlayerErrorTask(PlayerEventListener holder, int action){
        this.action = action;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (action){
            // Acts only when a player exists and is not playing. A null player passes the first
            // test but fails the second, so nothing happens.
            case 1: {
                VideoPlayerActivity activity = this.holder.activity;
                Player player2 = activity.player;
                if (player2 == null || !player2.isPlaying()) {
                    Player player = activity.player;
                    if (player != null) {
                        try {
                            // Restarts from the current position. If seek or play throws, the user
                            // only sees a message and the activity stays open.
                            player.seekTo(player.getCurrentPosition());
                            activity.player.play();
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 0:
                VideoPlayerActivity.applyAudioFallback(this.holder.activity);
                break;
            // Any code other than 0 or 1 shows the short error message and finishes the activity.
            default: {
                VideoPlayerActivity activity = this.holder.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
        }
    }
}
