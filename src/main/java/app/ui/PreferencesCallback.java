/*
 * One object serves three callback interfaces for PreferencesFragment. A boolean result or value
 * change is passed to ensureProfilePin with null extra arguments. An activity result Uri is handed
 * to importBackup.
 */
package app.ui;

import app.support2.BooleanCallback;
import android.net.Uri;

import app.playlist.ui.PlaylistResultCallback;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesCallback implements androidx.activity.result.ActivityResultCallback<Uri>, PlaylistResultCallback, BooleanCallback {
    public final PreferencesFragment fragment;

    public PreferencesCallback(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean granted) {
        fragment.ensureProfilePin(granted, null, null);
    }

    @Override
    public void onActivityResult(Uri result) {
        Uri uri = (Uri) result;
        // Importer la sauvegarde depuis le fichier sélectionné
        fragment.importBackup(uri);
    }

    @Override
    public void onValueChanged(boolean value) {
        onResult(value);
    }
}
