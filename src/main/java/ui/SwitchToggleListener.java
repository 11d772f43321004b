package ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.apollogroup.tvplayer.R;

import app.ui.GroupCountCache;

/**
 * On/off rows shown by an icon: kind 0 subtitles on by default, kind 1 the VOD "all" group
 * (premium), kind 2 hiding the VOD metadata panel (premium).
 */
public final class SwitchToggleListener implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final ImageView icon;
    public final int kind;

    public SwitchToggleListener(PreferencesFragment fragment, SharedPreferences prefs, ImageView icon, int kind) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.icon = icon;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        String key;
        switch (kind) {
            case 0:
                key = "subtitles_enabled_default";
                break;
            case 1:
                key = "vod_all_group_enabled";
                break;
            default:
                key = "vod_hide_metadata_panel";
                break;
        }
        if (kind != 0 && !fragment.premiumUnlocked) {
            fragment.showPremiumRequired(fragment.getString(kind == 1 ? R.string.vod_group_all : R.string.prefs_vod_hide_metadata_title));
            return;
        }
        boolean enabled = !prefs.getBoolean(key, false);
        prefs.edit().putBoolean(key, enabled).apply();
        PreferencesFragment.setIconVisible(icon, enabled);
        if (kind == 1) {
            // The VOD group lists are built with or without the "all" group; cached counts are dropped.
            GroupCountCache.INSTANCE.invalidate();
        }
    }
}
