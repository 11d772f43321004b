/*
 * Kind 0 drives the auto_update preference and its background work, and kind 1 saves
 * keep_favorites. Any other kind rewrites the four update_ content preferences from all four
 * switches at once, so one listener instance can serve each of those switches.
 */
package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.work.WorkManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * On/off listener for playlist settings switches.
 *
 * Persists boolean preference changes immediately; turning auto-update on schedules the
 * update work and turning it off cancels it.
 */
public final class PlaylistSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final PlaylistGeneralFragment fragment;

    public PlaylistSettingsSwitchListener(PlaylistGeneralFragment fragment, int variant) {
        this.kind = variant;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked) {
        PlaylistGeneralFragment gen;
        switch (this.kind) {
            case 0:
                gen = this.fragment;
                // The preference is saved before scheduling or cancelling, so it follows the
                // switch even if the later step fails.
                gen.saveSetting("auto_update", checked);
                if (checked) {
                    gen.scheduleAutoUpdate();
                } else {
                    Context ctx = gen.getContext();
                    // A detached fragment has no context; then only the preference changes and no
                    // work is cancelled.
                    if (ctx != null) {
                        try {
                            // Cancels whatever is enqueued under the unique name auto_update_work;
                            // other work is unaffected.
                            WorkManager.getInstance(ctx).cancelUniqueWork("auto_update_work");
                            if (gen.getActivity() != null && gen.isAdded()) {
                                gen.showMessage(gen.getString(R.string.text_mise_a_jour_automatique_desactivee));
                            }
                        } catch (Exception e) {
                            
                        }
                    }
                }
                break;
            case 1:
                gen = this.fragment;
                boolean keep = checked;
                gen.saveSetting("keep_favorites", keep);
                break;
            default:
                gen = this.fragment;
                // If any of the four switches is still null, none of the four keys is written.
                if (gen.filmsSwitch != null && gen.seriesSwitch != null && gen.channelsSwitch != null && gen.epgSwitch != null) {
                    boolean filmsChecked = gen.filmsSwitch.isChecked();
                    gen.saveSetting("update_films", filmsChecked);
                    boolean seriesChecked = gen.seriesSwitch.isChecked();
                    gen.saveSetting("update_series", seriesChecked);
                    boolean channelsChecked = gen.channelsSwitch.isChecked();
                    gen.saveSetting("update_channels", channelsChecked);
                    boolean epgChecked = gen.epgSwitch.isChecked();
                    gen.saveSetting("update_epg", epgChecked);
                }
                break;
        }
    }
}
