/*
 * Click listener for ProfileSelectionActivity buttons. Action 0 logs the request and builds a
 * ProfileSelectionTask of kind 0, and any other action builds one of kind 1. In both cases the
 * task goes to runAfterProfileUnlock instead of running directly, so the activity decides when it
 * executes.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Listener de clic pour les boutons de ProfileSelectionActivity.
 */
public final class ProfileSelectionClickListener implements View.OnClickListener {
    public final int action; // 0 = gestion des playlists
    public final ProfileSelectionActivity activity;

    public ProfileSelectionClickListener(ProfileSelectionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Log.d("ProfileSelectionAct", "Clic sur Gérer les playlists -> Lancement PlaylistManagementActivity");
                activity.runAfterProfileUnlock(new ProfileSelectionTask(activity, 0));
                break;
            default:
                activity.runAfterProfileUnlock(new ProfileSelectionTask(activity, 1));

        }
    }
}
