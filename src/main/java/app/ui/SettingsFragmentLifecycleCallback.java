/*
 * When a fragment's view is created inside R.id.settings_container, scales its views to the UI
 * text size and then applies the UI font; fragments in other containers are left alone.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.FontApplier;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SettingsActivity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies the UI text size and font to the fragment view of the {@link SettingsActivity}
 * settings container as soon as it is created.
 */
public final class SettingsFragmentLifecycleCallback extends androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks {
    public final SettingsActivity activity;

    public SettingsFragmentLifecycleCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentViewCreated(androidx.fragment.app.FragmentManager fragmentManager, Fragment fragment, View view, Bundle bundle) {
        if (fragment.getId() == R.id.settings_container) {
            SettingsActivity activity = this.activity;
            AppUtils.applyScaleToViews(view, AppUtils.getUiTextSize(activity));
            int font = AppUtils.getUiTextFont(activity);
            ConcurrentHashMap cache = FontApplier.typefaceCache;
            // With font 0 only the size scaling runs, and a null view also skips the font pass.
            if (view != null && font != 0) {
                FontApplier.applyFontRecursive(font, view);
            }
        }
    }
}
