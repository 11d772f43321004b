/*
 * Keeps SettingsActivity's service reference and bound flag in step with the binding: both are set
 * on connect before the update state is synced, and both are cleared on disconnect.
 */
package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;

/** Kind 0: SettingsActivity's binding to UpdateService; once bound, the update state is shown. */
public final class SettingsServiceConnection implements ServiceConnection {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsServiceConnection(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder type leaves the fields untouched, so the activity stays unbound.
        if (binder instanceof UpdateService.LocalBinder) {
            activity.updateService = ((UpdateService.LocalBinder) binder).getService();
            activity.serviceBound = true;
            activity.syncUpdateState();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection to the service is lost; the stale reference is
        // dropped here.
        activity.updateService = null;
        activity.serviceBound = false;
    }
}
