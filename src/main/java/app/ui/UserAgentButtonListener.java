/*
 * Saves or resets the custom User-Agent in SharedPreferences from a preferences screen. Mode 0
 * saves, and mode 1 resets. Both modes require premium and show the resulting User-Agent
 * afterwards.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

import app.util.MultiTypeHandler;

public final class UserAgentButtonListener implements View.OnClickListener {
    public final int mode;
    public final TextView statusText;
    public final app.util.MultiTypeHandler userAgentStore;
    public final PreferencesFragment activity;
    public final EditText editText;

    /**
     * Parameter order alone picks the mode: this order, with the EditText second, builds a save
     * listener.
     */
    public UserAgentButtonListener(PreferencesFragment activity, EditText editText, app.util.MultiTypeHandler userAgentStore, TextView statusText) {
        this.mode = 0;
        this.activity = activity;
        this.editText = editText;
        this.userAgentStore = userAgentStore;
        this.statusText = statusText;
    }

    /**
     * This order, with the store second, builds a reset listener.
     */
    public UserAgentButtonListener(PreferencesFragment activity, app.util.MultiTypeHandler userAgentStore, TextView statusText, EditText editText) {
        this.mode = 1;
        this.activity = activity;
        this.userAgentStore = userAgentStore;
        this.statusText = statusText;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                PreferencesFragment activity = this.activity;
                // Without premium, only the premium prompt is shown, naming the blocked action,
                // and nothing is written.
                if (!activity.premiumUnlocked) {
                    activity.showPremiumRequired(activity.getString(R.string.prefs_save));
                    return;
                }
                // A null editor text is treated as empty, which clears the setting.
                String customUA = this.editText.getText() != null ? this.editText.getText().toString() : "";
                MultiTypeHandler store = this.userAgentStore;
                // The store's value is cast to SharedPreferences, so the store must hold a
                // preferences instance.
                SharedPreferences prefs = (SharedPreferences) store.value;
                try {
                    // An empty entry removes the key instead of saving an empty string.
                    if (TextUtils.isEmpty(customUA)) {
                        prefs.edit().remove("custom_user_agent").apply();
                        Log.i("UserAgentConfig", "Custom User-Agent cleared, using default");
                    } else {
                        prefs.edit().putString("custom_user_agent", customUA).apply();
                        Log.i("UserAgentConfig", "Custom User-Agent set: " + customUA);
                    }
                } catch (Exception e) {
                    Log.e("UserAgentConfig", "Error setting custom User-Agent", e);
                }
                // apply() updates the in-memory preferences at once, so the status already shows
                // the new value. If writing failed, it shows whatever the store returns.
                this.statusText.setText(store.getUserAgent());
                return;
            }
            default: {
                PreferencesFragment activity = this.activity;
                if (!activity.premiumUnlocked) {
                    activity.showPremiumRequired(activity.getString(R.string.prefs_reset));
                    return;
                }
                MultiTypeHandler store = this.userAgentStore;
                try {
                    ((SharedPreferences) store.value).edit().remove("custom_user_agent").apply();
                    Log.i("UserAgentConfig", "User-Agent reset to default");
                } catch (Exception e) {
                    Log.e("UserAgentConfig", "Error resetting User-Agent", e);
                }
                this.statusText.setText(store.getUserAgent());
                // The input is cleared after a reset so it matches the default now in use.
                this.editText.setText("");
                return;
            }
        }
    }
}
