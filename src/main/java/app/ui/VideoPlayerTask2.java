/*
 * Runs one posted step on VideoPlayerActivity, picked by the action code. The steps are error
 * exits, refreshes of controls and episode navigation, replaying the intent's URL, requesting
 * focus, back long-press handling, a background player reset, and showing the title and date line.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * Actions différées exécutées sur VideoPlayerActivity, selon le code d'action.
 */
public final class VideoPlayerTask2 implements Runnable {

    public final int action;
    public final VideoPlayerActivity activity;

    public VideoPlayerTask2(VideoPlayerActivity activity,int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoPlayerActivity activity = this.activity;
        switch (action) {
            // Codes 0, 3 and 5 show a message and finish the activity; 0 uses a literal English
            // text, the other two string resources.
            case 0:
                String[] keywords = VideoPlayerActivity.FORCED_KEYWORDS;
                Toast.makeText(activity, "Invalid fallback URL", Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 1:
                String[] keywords2 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.refreshControls();
                break;
            case 2:
                // Clears the episode list with a fresh empty list while still passing the current
                // film.
                if (activity.episodeAdapter != null) {
                    activity.episodeAdapter.updateData(new ArrayList(), activity.film, null);
                }
                break;
            case 3:
                String[] keywords5 = VideoPlayerActivity.FORCED_KEYWORDS;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_rauthentification), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 4:
                String[] keywords1 = VideoPlayerActivity.FORCED_KEYWORDS;
                // Replays the videoUrl intent extra; if the extra is absent, getStringExtra hands
                // null to playUrl.
                activity.playUrl(activity.getIntent().getStringExtra("videoUrl"));
                break;
            case 5:
                String[] keywords3 = VideoPlayerActivity.FORCED_KEYWORDS;
                Toast.makeText(activity, activity.getString(R.string.toast_echec_de_la_reauthentification), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 6:
                activity.playerView.requestFocus();
                break;
            case 7:
                String[] keywords4 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.handleBackLongPress();
                // Set after the handler runs, so handleBackLongPress still sees the previous
                // backLongPressed value.
                activity.backLongPressed = true;
                break;
            case 8:
                String[] keywords6 = VideoPlayerActivity.FORCED_KEYWORDS;
                // The reset is skipped without a player, and an Exception from it is logged as a
                // warning instead of propagating out of the posted step.
                try {
                    if (activity.player != null) {
                        activity.resetPlayback();
                    }
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Erreur lors de la libération en arrière-plan", e);
                }
                break;
            case 9:
                String[] keywords7 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.updateTitle(null);
                activity.rightInfoText.setText(activity.getDateTimeTitle());
                // 0 is View.VISIBLE; the title is updated with null before the date and time text
                // is shown.
                activity.rightInfoText.setVisibility(0);
                break;
            case 10:
                String[] keywords8 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.updateEpisodeNavigation();
                activity.refreshControls();
                // Cleared last, after the navigation and the controls have been refreshed.
                activity.autoplayInProgress = false;
                break;
            // Any other code, such as 11 or -1, only updates the episode navigation.
            default:
                String[] keywords9 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.updateEpisodeNavigation();
        }

    }
}
