/*
 * Reacts to the add-playlist view model's LiveData, one instance for each kind of event, and
 * updates the screen as each value arrives. Values come in as Object and each kind reads them in
 * its own way: as a Boolean, as text, or as a Number. The success kind returns RESULT_OK with the
 * playlist id and the activity's newUserId, then closes the screen.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.AddPlaylistActivity;

import app.util.AppUtils;

/**
 * Observers of the add-playlist view model. Kind 0: saving (the buttons are disabled meanwhile);
 * kind 1: an error message; kind 2: the new playlist's id (the screen closes with success);
 * kind 3: a message shown as a toast.
 */
public final class PlaylistObserver2 implements Observer<Object> {
    public final AddPlaylistActivity activity;
    public final int kind;

    public PlaylistObserver2(AddPlaylistActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        AddPlaylistActivity a = activity;
        switch (kind) {
            case 0: {
                // Boolean.TRUE.equals treats null as not saving, so the buttons come back on.
                boolean saving = Boolean.TRUE.equals(value);
                a.saveButton.setEnabled(!saving);
                a.cancelButton.setEnabled(!saving);
                break;
            }
            case 1:
                // Null or empty messages show no toast; errors stay on screen longer than the
                // plain messages of the default kind.
                if (value != null && !value.toString().isEmpty()) {
                    AppUtils.makeToast(a, value.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case 2: {
                // A null id is ignored, so the screen stays open.
                if (value == null) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra("success", true);
                result.putExtra("userId", a.newUserId);
                // Any Number is accepted, so an Integer or a Long id both end up as a long extra.
                result.putExtra("playlist_id", ((Number) value).longValue());
                a.setResult(android.app.Activity.RESULT_OK, result);
                a.finish();
                break;
            }
            // Reached by kind 3 and by any kind not handled above.
            default:
                if (value != null && !value.toString().isEmpty()) {
                    AppUtils.makeToast(a, value.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
