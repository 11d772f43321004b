package app.support2;

import android.content.Context;

import androidx.leanback.widget.k1_2;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

/**
 * Stores a boolean visibility preference chosen by index.
 */
public final class VisibilityCallback implements BooleanCallback {
    public final int index;
    public final MyWaveSettingsFragment fragment;

    public VisibilityCallback(MyWaveSettingsFragment fragment, int i) {
        this.index = i;
        this.fragment = fragment;
        this.kind = i;
    }
    @Override
    public void onValueChanged(boolean value) {
        // Index 2 writes the movie custom-groups flag. Every other index writes the TV flag.
        switch (this.index) {
            case 2: {
                MyWaveSettingsFragment fragment = this.fragment;

                Context c = fragment.requireContext();
                android.content.SharedPreferences.Editor e = fragment.prefs.edit();

                long profId = k1_2.activeProfileId(c);
                // If k1_2.activeProfileId returns a positive id, the key is built by k1_2.profileKey with that id. Zero
                // or a negative id uses the unscoped key.
                if (profId > 0) {
                    e.putBoolean(k1_2.profileKey(profId, "my_wave_show_movie_custom_groups"), value);
                } else {
                    e.putBoolean("my_wave_show_movie_custom_groups", value);
                }

                // apply() commits in memory at once and writes to disk in the background.
                e.apply();
                return;
            }
            default: {
                MyWaveSettingsFragment fragment = this.fragment;

                Context c = fragment.requireContext();
                android.content.SharedPreferences.Editor e = fragment.prefs.edit();

                long profId = k1_2.activeProfileId(c);
                if (profId > 0) {
                    e.putBoolean(k1_2.profileKey(profId, "my_wave_show_tv_custom_groups"), value);
                } else {
                    e.putBoolean("my_wave_show_tv_custom_groups", value);
                }

                e.apply();
                return;
            }
        }
    }

    /** The index under the name the number-input dialog reads (which setting the value is for). */
    public final int kind;
}
