package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import app.util.AppUtils;
import app.util.FontApplier;

/**
 * Kind 0: IPTVPrefs listener of a started screen; a new UI font is applied to the screen at once.
 */
public final class ChannelSource implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Activity activity;
    public final int kind;

    public ChannelSource(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!"ui_text_font".equals(key) || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        FontApplier.applyFontRecursive(AppUtils.getUiTextFont(activity), decorView);
    }
}
