/*
 * Observes LiveData values for PlaylistManagementActivity, and the mode decides how each value is
 * cast and applied. Modes 0 and 1 copy the delete and save progress flags into the activity and
 * refresh its controls. Mode 2 hands an exit result to a static handler, and mode 3 clears the
 * profile store and restarts the intro in a fresh task. Mode 4 feeds the playlist list to the
 * adapter, and any other mode shows a non-empty String as a long toast.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PlaylistObserver implements Observer {
    public final int                        mode;
    public final PlaylistManagementActivity activity;

    public PlaylistObserver(PlaylistManagementActivity a, int m) {
        mode     = m;
        activity = a;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object o){
        switch (mode){
            case 0: // Suppression en cours
                Boolean result =(Boolean) o;
                // Boolean.TRUE.equals turns a null value into false, so an unset value reads as
                // not deleting.
                activity     .deleteInProgress=(Boolean.TRUE.equals(result));
                activity     .updateControls();
                break;
            case 1: // Sauvegarde en cours
                Boolean isSaving =    (Boolean) o;
                // The previous flag is read before it is overwritten, so the exit below fires only
                // on a true-to-false change, not when false arrives twice.
                boolean wasSaving=activity.isSaving;

                activity.isSaving = Boolean.TRUE.equals(isSaving);
                activity.updateControls();
                // Saving just finished with a pending exit request
                if (wasSaving
                &&!activity.isSaving
                && activity.finishAfterSave) {
                    activity.finishAfterSave=false;
                    View view=activity.playlistList;
                    if (view!=null) {
                        // Posting onto the list view runs the exit task after this callback
                        // returns; without the view the back press is handled at once.
                        view.post(new PlaylistManagementTask(activity, 2));
                    } else {
                        activity.handleBackPress();
                    }
                }
                break;
            case 2:
                PlaylistManagementActivity.handleExitResult(activity, (Boolean) o);
                break;
            case 3: // Restart the intro flow
                activity.reordering = true;
                activity.updateControls();
                // A finishing or destroyed activity stops here, after reordering has already been
                // set and the controls refreshed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.profileStore != null) {
                    ((Set) activity.profileStore.items).clear();
                }

                Intent navigator = new Intent(activity, AppIntroActivity.class);
                navigator.putExtra("skip_welcome_slide", true);
                // CLEAR_TASK combined with NEW_TASK removes the current task's activities, so
                // pressing back from the intro doesn't return here.
                navigator.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(navigator);
                activity.finish       ();
                break;
            case 4: // Liste des playlists
                List lists=(List) o;
                // A null list is shown as an empty one instead of skipping the update.
                if (lists != null) {
                    activity.adapter.updatePlaylists(lists);
                } else {
                    activity.adapter.updatePlaylists(new ArrayList<>());
                }
                View handler=activity.playlistList;
                if (handler != null) {
                    handler.post(new PlaylistManagementTask(activity,3));
                }
                break;
            default: // Message à afficher
                String msg  =(String)o;
                if (msg != null && !msg.isEmpty()) {
                    AppUtils.makeToast(activity,msg,Toast.LENGTH_LONG).show();
                }
        }
    }
}
