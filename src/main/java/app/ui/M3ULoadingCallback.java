/*
 * Callback for M3ULoadingActivity that serves two interfaces. As an item listener, it records the
 * selected position on the activity. As a progress callback, its run() reads the film, series and
 * live channel counts through the database DAOs. Kind 0 then resets user sessions; every other
 * kind logs the counts and posts a ContentCountRunnable with them to the UI thread.
 */
package app.ui;

import android.util.Log;

import app.loading.ProgressCallback;
import app.playlist.ui.ItemSelectionListener;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class M3ULoadingCallback implements ProgressCallback, ItemSelectionListener {
    public final int kind;
    public final M3ULoadingActivity activity;

    public M3ULoadingCallback(M3ULoadingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        this.activity.selectedPosition = position;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                M3ULoadingActivity activity = this.activity;
                int filmCount = activity.database.getFilmDao().getCount();
                int serieCount = activity.database.getSerieDao().getCount();
                int liveCount = activity.database.getChaineTVDao().getCount();

                // In this branch the session reset is the only effect; the counts read above are
                // not passed anywhere.
                activity.database.getUserDao().resetSessions();
                break;
            }
            default: {
                M3ULoadingActivity activity = this.activity;

                int filmCount = activity.database.getFilmDao().getCount();
                int serieCount = activity.database.getSerieDao().getCount();
                int liveCount = activity.database.getChaineTVDao().getCount();

                Log.d("M3ULoadingActivity", "Contenu détecté - Films: " + filmCount + ", Séries: " + serieCount + ", Chaînes TV: " + liveCount);

                // The counts are passed as live, films, series, which differs from the order they
                // were read in.
                activity.runOnUiThread(new ContentCountRunnable(activity, liveCount, filmCount, serieCount, 2));
                break;
            }
        }
    }
}
