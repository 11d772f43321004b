/*
 * Handles the two buttons of the add-playlist form. Save checks the fields in order: name, URL,
 * then the Xtream credentials. It stops at the first problem it finds, and only a complete form
 * reaches viewModel.savePlaylist. Cancel goes through onBackPressed, the same path as the back
 * key.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AddPlaylistActivity;

/**
 * Buttons of the add-playlist screen. Kind 0 checks the form and saves the playlist (M3U: name
 * and URL; Xtream: name, server, user and password); kind 1 cancels like back.
 */
public final class PlaylistButtonListener implements View.OnClickListener {
    public final AddPlaylistActivity activity;
    public final int kind;

    public PlaylistButtonListener(AddPlaylistActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    private static String text(EditText field) {
        // A missing field or null text counts as empty, and spaces around the text are dropped.
        return field != null && field.getText() != null ? field.getText().toString().trim() : "";
    }

    @Override
    public void onClick(View view) {
        AddPlaylistActivity a = activity;
        // Every kind except 0 acts as cancel.
        if (kind != 0) {
            a.onBackPressed();
            return;
        }
        String name = text(a.nameInput);
        if (name.isEmpty()) {
            a.nameLayout.setError(a.getString(R.string.error_playlist_name_empty));
            return;
        }
        // The radio button with id rbId marks an Xtream playlist; any other choice is treated as
        // M3U.
        boolean xtream = a.typeGroup.getCheckedRadioButtonId() == R.id.rbId;
        String url = text(a.serverUrlInput);
        if (url.isEmpty()) {
            // The same URL field serves both types; only the error text differs.
            a.serverUrlLayout.setError(a.getString(xtream ? R.string.error_server_url_empty : R.string.error_url_empty));
            return;
        }
        // The credential fields are looked up by id at each click; M3U saves still pass their text
        // along.
        String username = text(a.findViewById(R.id.etUsername));
        String password = text(a.findViewById(R.id.etPassword));
        if (xtream && (username.isEmpty() || password.isEmpty())) {
            // These errors go out through the view model's errorEvent, not onto a field. The
            // username is reported first when both are empty.
            a.viewModel.errorEvent.setValue(a.getString(username.isEmpty() ? R.string.error_username_empty : R.string.error_password_empty));
            return;
        }
        // The type is saved as "id" for Xtream or "M3U_URL" otherwise, with the M3U URL field's
        // text passed last.
        a.viewModel.savePlaylist(name, xtream ? "id" : "M3U_URL", url, username, password, text(a.m3uUrlInput));
    }
}
