/*
 * Dispatches the playlist editor's clicks by kind. The save path reads every field as trimmed text
 * and stops at the first missing required value with a toast. It then marks the view model as
 * loading and hands the captured strings to the view model's executor. Navigation kinds either end
 * the screen with a cancel result or open the EPG sources screen for the loaded playlist.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import app.util.AppUtils;

/**
 * Clicks of the playlist edit screen. Kind 0: a text field (opens the keyboard on it); kind 1:
 * save (the fields are checked and written in the background, re-authenticating an Xtream
 * account whose access changed); kind 2: cancel; kind 3: the advanced EPG sources screen.
 */
public final class EditPlaylistClickListener implements View.OnClickListener {
    public final EditPlaylistActivity activity;
    public final int kind;

    public EditPlaylistClickListener(EditPlaylistActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    private static String text(android.widget.EditText field) {
        // A missing field or null text gives "", and trimming makes whitespace-only input count as
        // empty.
        return field != null && field.getText() != null ? field.getText().toString().trim() : "";
    }

    @Override
    public void onClick(View view) {
        EditPlaylistActivity a = activity;
        switch (kind) {
            case 0: {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                a.inputFocused = true;
                break;
            }
            case 1: {
                EditPlaylistViewModel vm = a.viewModel;
                // While a save is running, further clicks are ignored; loadingState is set to true
                // below before the task is queued.
                if (Boolean.TRUE.equals(vm.loadingState.getValue())) {
                    return;
                }
                String name = text(a.nameInput);
                if (name.isEmpty()) {
                    AppUtils.makeToast(a, a.getString(R.string.error_playlist_name_empty), 1).show();
                    return;
                }
                // The type is "id" only when rbId is checked; any other selection saves as an M3U
                // URL.
                String type = a.playlistTypeGroup.getCheckedRadioButtonId() == R.id.rbId ? "id" : "M3U_URL";
                String server = text(a.serverUrlInput);
                String user = text(a.usernameInput);
                String password = text(a.passwordInput);
                String m3uUrl = text(a.m3uUrlInput);
                // The first missing value wins. For "id", an empty server reports
                // error_server_url_empty before the username is checked, and the password is never
                // required. M3U needs only its URL.
                int missing = "id".equals(type)
                        ? (server.isEmpty() ? R.string.error_server_url_empty : user.isEmpty() ? R.string.error_username_empty : 0)
                        : (m3uUrl.isEmpty() ? R.string.error_url_empty : 0);
                if (missing != 0) {
                    AppUtils.makeToast(a, a.getString(missing), 1).show();
                    return;
                }
                a.hideKeyboard(a.getCurrentFocus());
                vm.loadingState.setValue(Boolean.TRUE);
                // The values are read from the views on the main thread, so the background task
                // gets plain strings.
                vm.executor.execute(new BackgroundUpdateRunnable(vm, type, server, user, password, m3uUrl, text(a.epgUrlInput), name));
                break;
            }
            case 2:
                a.setResult(android.app.Activity.RESULT_CANCELED);
                a.finish();
                break;
            default: {
                PlaylistEntity playlist = a.viewModel.playlist;
                // Without a loaded playlist there are no user or playlist ids to pass on.
                if (playlist == null) {
                    return;
                }
                Intent intent = new Intent(a, EpgSourcesAdvancedActivity.class);
                intent.putExtra("extra_user_id", playlist.getUserOwnerId());
                intent.putExtra("extra_playlist_id", playlist.getPlaylistId());
                // The EPG URL is passed as currently typed, even if it is unsaved.
                intent.putExtra("extra_legacy_epg_url", text(a.epgUrlInput));
                // The result arrives in the activity's onActivityResult under request code 2001.
                a.startActivityForResult(intent, 2001);
                break;
            }
        }
    }
}
