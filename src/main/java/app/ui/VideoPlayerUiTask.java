package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.apollogroup.tvplayer.R;

import java.util.ArrayList;

/**
 * UI steps of the film player, chosen by kind: 4 replays the stream after a successful
 * re-authentication, 5 reports a failed one and closes, 7/8/9 close the player when the film has
 * no stream URL, is not found or failed to load, 29 empties the related content list.
 */
public final class VideoPlayerUiTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public VideoPlayerUiTask(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 4:
                Log.d("VideoPlayerActivity", "Réauthentification réussie, relance du flux");
                activity.playUrl(activity.getIntent().getStringExtra("videoUrl"));
                return;
            case 5:
                Toast.makeText(activity, activity.getString(R.string.toast_echec_de_la_reauthentification), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            case 29:
                if (activity.episodeAdapter != null) {
                    activity.episodeAdapter.updateData(new ArrayList(), activity.film, null);
                }
                return;
            default:
                // 7: no stream URL, 8: film not found, 9: loading failed.
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                activity.finish();
        }
    }
}
