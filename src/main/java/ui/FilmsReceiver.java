package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Local broadcasts the films screen follows; kind picks the reaction. 0 groups updated and
 * 2 group renamed reload the content, 1 content watched refreshes the watched badges.
 */
public final class FilmsReceiver extends BroadcastReceiver {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsReceiver(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 1:
                activity.refreshWatchedState();
                break;
            case 2:
                if (intent != null && "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    activity.refreshContent();
                }
                break;
            default:
                activity.refreshContent();
                break;
        }
    }
}
