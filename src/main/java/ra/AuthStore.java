package ra;

import android.content.Context;
import android.content.SharedPreferences;

import subtitles.OpenSubtitlesAuthStore;

/**
 * The OpenSubtitles account of the app: the API key and the login token, kept in the private
 * OpenSubtitles preferences. Clearing the token updates the "connected" status the
 * settings screen shows (IPTVPrefs "open_subtitles_connected").
 */
public final class AuthStore {
    private final Context context;
    private final SharedPreferences prefs;

    public AuthStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = new OpenSubtitlesAuthStore(this.context).createEncryptedPreferences();
    }

    public String getApiKey() {
        return prefs.getString("api_key", null);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void clear() {
        prefs.edit().remove("token").apply();
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("open_subtitles_connected", connected).apply();
    }
}
