package app.ui;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * Follow-up of M3ULoadingActivity once its load is over (LoadFinishRunnable, on a background
 * thread). Kind 1: after a first-launch import or a reload of the active playlist, opens the start
 * screen as the onboarding does: FilmsActivity when the active playlist has films, otherwise
 * MainActivity2 on the EPG; then the loading screen finishes.
 */
public final class LoadingActivityAction implements Runnable {
    public final M3ULoadingActivity activity;
    public final int kind;

    public LoadingActivityAction(M3ULoadingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        M3ULoadingActivity activity = this.activity;
        long playlistId = activity.userSession.getActivePlaylistId();
        long userId = activity.userSession.getActiveUserId();
        int films = activity.database.filmDao().countByPlaylist(playlistId, userId);
        Log.d("LoadM3UTask", "Navigation after load: films=" + films);
        activity.runOnUiThread(() -> {
            Intent intent = new Intent();
            if (films <= 0) {
                intent.setClassName(activity, "com.albevo.wave_iptv.MainActivity2");
                intent.putExtra("navigateTo", "epg");
            } else {
                intent.setClassName(activity, "com.albevo.wave_iptv.FilmsActivity");
            }
            activity.startActivity(intent);
            activity.finish();
        });
    }
}
