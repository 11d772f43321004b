/*
 * Reports a playback error for the holder's VideoPlayerActivity when run. Mode 0 shows a long
 * toast and finishes the activity. Any other mode shows the same message through m_2.r with a
 * short duration and leaves the activity open.
 */
package app.ui;

import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackErrorRunnable implements Runnable {
    public final int mode;
    public final PlayerErrorListener holder;

    public PlaybackErrorRunnable(PlayerErrorListener holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                final VideoPlayerActivity activity = holder.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }
            default: {
                final VideoPlayerActivity activity = holder.activity;
                androidx.media3.exoplayer.audio.m_2.r(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, activity, Toast.LENGTH_SHORT);
                break;
            }
        }
    }
}
