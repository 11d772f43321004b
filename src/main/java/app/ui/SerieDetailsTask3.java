/*
 * Runs one series action on the films screen, chosen by kind, once the series and the screen are
 * still there: it opens the series details screen with the active session's user and playlist,
 * loads the poster, or binds the details panel.
 */
package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.auth.SessionManager;

/**
 * Series steps of the films screen. Kinds 0 and 3 show the series in the details panel, kind 1
 * opens the series details screen (request 1), kind 2 loads its poster once the focus settled.
 */
public final class SerieDetailsTask3 implements Runnable {
    public final FilmsActivity activity;
    public final SerieEntity serie;
    public final int kind;

    public SerieDetailsTask3(FilmsActivity activity, SerieEntity serie, int kind) {
        this.activity = activity;
        this.serie = serie;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A posted step may run after the screen is gone; this stops it from starting screens or
        // binding views then.
        if (serie == null || activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 1: {
                SessionManager session = SessionManager.getInstance(activity);
                Intent intent = new Intent(activity, SerieDetailsActivity.class);
                intent.putExtra("selected_serie", serie);
                intent.putExtra("userId", session.getActiveUserId());
                intent.putExtra("playlistId", session.getActivePlaylistId());
                // The tmdbId extra is added only when it is set.
                if (serie.tmdbId != null) intent.putExtra("tmdbId", serie.tmdbId);
                // Request code 1 marks this launch when the result comes back.
                activity.startActivityForResult(intent, 1);
                break;
            }
            case 2:
                activity.loadPoster(serie.tvgId, activity.posterView);
                break;
            // Covers kinds 0 and 3 and any other unknown kind.
            default:
                activity.bindSerieDetails(serie);
                break;
        }
    }
}
