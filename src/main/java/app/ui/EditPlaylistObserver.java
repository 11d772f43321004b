/*
 * Mirrors observed values from the playlist editor into EditPlaylistActivity views, with the kind
 * chosen at construction deciding what each change means. Kind 0 syncs the type radio group and
 * stored ids from a loaded playlist, and kinds 1 and 2 handle a message and a completed save.
 * Kinds 3 to 8 copy text into the input fields, 9 and 10 show or hide the M3U and id field
 * containers, and every other kind enables or disables the buttons while an operation runs. Each
 * kind casts obj to its own type, so an observer must be attached to data of the matching type.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import app.task.ActionRunnable;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class EditPlaylistObserver implements Observer {
    public final int kind;
    public final EditPlaylistActivity activity;

    public EditPlaylistObserver(EditPlaylistActivity editPlaylistActivity, int kind) {
        this.kind = kind;
        this.activity = editPlaylistActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = View.GONE;
        EditPlaylistActivity activity = this.activity;
        switch (kind) {
            case 0:
                PlaylistEntity playlist = (PlaylistEntity) obj;
                int flagOnLoad = EditPlaylistActivity.DEFAULT_FLAG;
                if (playlist != null) {
                    // "M3U" and "M3U_URL", in any case, select the M3U URL radio button. Every
                    // other type, including null, selects the id button.
                    int isM3u = !"M3U".equalsIgnoreCase(playlist.getType())
                            && !"M3U_URL".equalsIgnoreCase(playlist.getType()) ? 0 : 1;
                    activity.lastPlaylistId = playlist.getPlaylistId();
                    activity.lastEpgId = playlist.getUserOwnerId();
                    int radioId = isM3u != 0 ? R.id.rbM3uUrl : R.id.rbId;
                    // Check the matching radio button without reacting to the change
                    if (activity.playlistTypeGroup.getCheckedRadioButtonId() != radioId) {
                        // The flag goes back to false right after check(), so later user changes
                        // to the group are handled normally. When the right button is already
                        // checked, check() is not called at all.
                        activity.initialized = true;
                        activity.playlistTypeGroup.check(radioId);
                        activity.initialized = false;
                    }
                    View view = activity.nameInput;
                    if (view != null) {
                        // Posting through nameInput runs ActionRunnable kind 28 later from the
                        // view's queue rather than inline. Nothing is scheduled if the view is
                        // null.
                        view.post(new ActionRunnable(activity, 28));
                    }
                    return;
                }
                return;
            case 1:
                String it = (String) obj;
                int flagOnError = EditPlaylistActivity.DEFAULT_FLAG;
                activity.getClass();
                // Null or empty messages are ignored. After a toast, the save event is reset to
                // null so the same value does not toast again if it is delivered once more.
                if (it == null || it.isEmpty()) {
                    return;
                }
                AppUtils.makeToast(activity, it, 1).show();
                activity.viewModel.saveEvent.setValue(null);
                return;
            case 2:
                Boolean saved = (Boolean) obj;
                int flagOnSaved = EditPlaylistActivity.DEFAULT_FLAG;
                // Any non-null Boolean, true or false, counts as saved. The activity then returns
                // -1 (Activity.RESULT_OK) and finishes, while null leaves the screen open.
                if (saved != null) {
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_playlist_enregistre_avec_succs), 0).show();
                    activity.setResult(-1);
                    activity.finish();
                    return;
                }
                activity.getClass();
                return;
            case 3:
                // Kinds 3 to 8 each copy one string into its input through setTextIfChanged.
                EditPlaylistActivity.setTextIfChanged(activity.nameInput, (String) obj);
                return;
            case 4:
                EditPlaylistActivity.setTextIfChanged(activity.m3uUrlInput, (String) obj);
                return;
            case 5:
                EditPlaylistActivity.setTextIfChanged(activity.epgUrlInput, (String) obj);
                return;
            case 6:
                EditPlaylistActivity.setTextIfChanged(activity.serverUrlInput, (String) obj);
                return;
            case 7:
                EditPlaylistActivity.setTextIfChanged(activity.usernameInput, (String) obj);
                return;
            case 8:
                EditPlaylistActivity.setTextIfChanged(activity.passwordInput, (String) obj);
                return;
            case 9:
                Boolean show = (Boolean) obj;
                activity.m3uUrlContainer.setVisibility(show.booleanValue() ? 0 : i);
                // Focus links are recomputed right after the visibility change, before any focus
                // move below.
                activity.updateFocusNavigation();
                // Move focus out of the container that was just hidden
                if (!show && activity.hasFocusWithin(activity.m3uUrlContainer)) {
                    View view2 = activity.serverUrlInput;
                    if (view2 != null) {
                        view2.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 10:
                Boolean show2 = (Boolean) obj;
                activity.idFieldsContainer.setVisibility(show2.booleanValue() ? 0 : i);
                activity.updateFocusNavigation();
                // Same pattern as kind 9: hiding the id fields while one of them holds focus hands
                // focus to the M3U URL input, if that view exists.
                if (!show2 && activity.hasFocusWithin(activity.idFieldsContainer)) {
                    View view3 = activity.m3uUrlInput;
                    if (view3 != null) {
                        view3.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            default:
                Boolean running = (Boolean) obj;
                // While running is true, the save and cancel buttons are disabled, and so is the
                // advanced EPG button when it exists. A null value would throw when unboxed.
                activity.saveButton.setEnabled(!running.booleanValue());
                activity.cancelButton.setEnabled(!running.booleanValue());
                if (activity.advancedEpgButton != null) {
                    activity.advancedEpgButton.setEnabled(!running.booleanValue());
                    return;
                }
                return;
        }
    }
}
