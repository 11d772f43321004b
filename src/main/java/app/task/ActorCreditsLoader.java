/*
 * Runs one of three small jobs chosen by kind, casting target and arg to the types that job needs:
 * target is an activity or fragment, arg a string, a view or unused. Kind 26 queries the playlist
 * table and then hands the results to the UI thread through runOnUiThread. Kind 28 and every other
 * kind touch views and screen state directly.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small background or deferred steps, by kind: 26 the actor page's playlists (names and ids of
 * the user's playlists, handed to the page on the main thread, which then loads the credits);
 * 28 the soft keyboard for a profile name field; 29 the result of an update check shown on the
 * app version screen.
 */
public final class ActorCreditsLoader implements Runnable {
    /**
     * Cast per kind, so a kind paired with the wrong target type fails with ClassCastException.
     */
    public final Object target;
    public final Object arg;
    public final int kind;

    public ActorCreditsLoader(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 26: {
                ActorDetailsActivity activity = (ActorDetailsActivity) target;
                HashMap<Long, String> names = new HashMap<>();
                ArrayList<Long> ids = new ArrayList<>();
                // With no database or a userId of -1, both collections stay empty, but the UI step
                // below still runs.
                if (activity.database != null && activity.userId != -1L) {
                    for (Object o : (List<?>) activity.database.getPlaylistDao().getPlaylistsForUser(activity.userId)) {
                        PlaylistEntity playlist = (PlaylistEntity) o;
                        // Null rows and ids of 0 or less are skipped; ids keeps query order, and
                        // names maps each id to its playlist name, the last row winning for a
                        // repeated id.
                        if (playlist == null || playlist.playlistId <= 0L) continue;
                        ids.add(playlist.playlistId);
                        names.put(playlist.playlistId, playlist.name);
                    }
                }
                // Skipped when the activity is finishing, so no UI work lands on a closing screen.
                if (!activity.isFinishing()) {
                    // arg is passed on, cast to String, together with the collected names and ids.
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.i_2(3, activity, names, ids, (String) arg));
                }
                return;
            }
            case 28: {
                AddEditProfileActivity activity = (AddEditProfileActivity) target;
                View view = (View) arg;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view instanceof TextView) {
                    ((TextView) view).setCursorVisible(true);
                }
                // keyboardVisible is set whenever the keyboard is requested, whatever
                // showSoftInput answers.
                if (imm != null && view != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    activity.keyboardVisible = true;
                }
                return;
            }
            // Any kind other than 26 and 28 ends here: it clears the checking flag, then calls
            // refreshState with 0 and both flags false.
            default: {
                AppVersionFragment fragment = (AppVersionFragment) target;
                fragment.checking = false;
                fragment.refreshState(0, false, false);
            }
        }
    }
}
