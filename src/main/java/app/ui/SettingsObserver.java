package app.ui;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.SettingsActivity;

/**
 * LiveData observers of SettingsActivity. Kind 0: a playlist was activated, so the general
 * screen reloads. Kind 1: the premium state changed, so the menu badges follow it.
 */
public final class SettingsObserver implements Observer<Object> {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsObserver(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (kind == 0) {
            if (value != null) {
                // The general screen reads the account of an Xtream ("id") playlist through its client.
                com.albevo.wave_iptv.entity.PlaylistEntity playlist = (com.albevo.wave_iptv.entity.PlaylistEntity) value;
                activity.playlistState = "id".equals(playlist.getType())
                        ? new app.tmdb.ApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword()) : null;
                activity.refreshGeneralFragment(true);
            }
        } else {
            activity.updatePremiumBadges(Boolean.TRUE.equals(value));
        }
    }
}
