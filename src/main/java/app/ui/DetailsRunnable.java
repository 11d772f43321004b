package app.ui;

import android.util.Log;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Deferred steps of the series details screen; kind picks the step.
 * 0 entry transition fallback, 1 TMDB details will not come (deferred backdrop), 2 and 10 read
 * the playlist credentials in the background (2 falls back to kind 1 when there are none),
 * 3 hide the episode spotlight after its fade, 4 read-more link follows the description length,
 * 5 credentials ready: resume the provider lookup, 6 focus back on the start/resume button,
 * 11 scroll to the bottom once laid out. The String constructor: a TMDB id was found (source
 * names where), so the TMDB details load.
 */
public final class DetailsRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final int kind;
    public final String source;

    public DetailsRunnable(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.source = null;
    }

    public DetailsRunnable(SerieDetailsActivity activity, String source) {
        this.activity = activity;
        this.kind = -1;
        this.source = source;
    }

    @Override
    public void run() {
        SerieDetailsActivity a = activity;
        if (source != null) {
            if (a.isFinishing() || a.isDestroyed()) return;
            Log.d("SerieDetailsActivity", "[TMDB] tmdbId trouvé (" + source + ")");
            a.resolveTmdbIdAndLoadDetails();
            return;
        }
        switch (kind) {
            case 0:
                a.markTransitionReady();
                break;
            case 1:
                a.applyDeferredBackdrop();
                break;
            case 2:
                if (a.loadPlaylistCredentialsFromDb() == null && a.awaitingTmdbDetails) {
                    a.mainHandler.post(new DetailsRunnable(a, 1));
                }
                break;
            case 3:
                if (a.episodeSpotlightPanel != null) {
                    a.episodeSpotlightPanel.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (a.spotlightReadMore != null) {
                    a.spotlightReadMore.setVisibility(a.isDescriptionEllipsized() ? View.VISIBLE : View.GONE);
                }
                break;
            case 5:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    a.resolveTmdbIdViaProvider();
                }
                break;
            case 6: {
                View button = a.findViewById(R.id.btnStartResume);
                if (button != null && button.isShown()) {
                    button.requestFocus();
                }
                break;
            }
            case 10:
                a.loadPlaylistCredentialsFromDb();
                break;
            case 11:
            default:
                a.scrollToBottom();
                break;
        }
    }
}
