package app;

import android.content.Intent;
import android.util.Log;

import app.util.AppUtils;

import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Start-up screen work run off the main thread. Kind 2: "live_player_epg" from the profile
 * screen: the live player over the guide, or the guide alone when there is no live channel.
 */
public final class StartupRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public StartupRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
        Intent live;
        try {
            live = AppUtils.buildLivePlayerIntent(activity.getApplicationContext());
        } catch (Exception e) {
            Log.e("ProfileSelectionAct", "Live player resolution failed", e);
            live = null;
        }
        final Intent liveIntent = live;
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            Intent epg = AppUtils.createEpgIntent(activity, liveIntent);
            epg.putExtra("focusTarget", "films");
            if (liveIntent == null) {
                activity.startActivity(epg);
            } else {
                activity.startActivities(new Intent[]{epg, liveIntent});
            }
            activity.finish();
        });
    }
}
