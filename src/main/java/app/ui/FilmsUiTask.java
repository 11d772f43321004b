package app.ui;

import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import app.util.AppUtils;

/**
 * Main-thread messages of the films screen. Kind 17: the history could not be saved (no active
 * session). Kind 22: a favourite change failed.
 */
public final class FilmsUiTask implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsUiTask(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        int message = kind == 17 ? R.string.text_erreur_session_utilisateur : R.string.error_favorite_action;
        AppUtils.makeToast(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
    }
}
