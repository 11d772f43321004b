package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Display;

import app.bridge.DelegateHandler;

/**
 * Auto frame rate (display refresh switching) of the live player: whether it is on, whether the
 * display supports it, when the display last switched and whether the current stream is one the
 * device cannot switch safely on.
 */
public final class AdState {
    public final Context context;
    public final SharedPreferences prefs;
    public boolean enabled;
    public long lastSwitchTime;
    public boolean unsafeStream;
    /** Auto frame rate is on for a stream the device cannot switch safely on. */
    public boolean autoFramerateActive;
    /** Receives the warnings and errors of the frame rate controller. */
    public DelegateHandler callback;

    public AdState(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        this.enabled = prefs.getInt("auto_framerate_mode_tv", 0) != 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            lastSwitchTime = 0L;
        }
    }

    /** Turns auto frame rate for live TV on or off and stores it. */
    public void setAutoFramerateEnabled(boolean enabled) {
        prefs.edit().putInt("auto_framerate_mode_tv", enabled ? 1 : 0).apply();
        setEnabled(enabled);
    }

    /** Display modes of the current resolution, e.g. "API 31, 3 refresh rates: 50.0/59.94/60.0". */
    public String describeSupport() {
        if (Build.VERSION.SDK_INT < 30) {
            return "API " + Build.VERSION.SDK_INT + ": unsupported";
        }
        Display display = context instanceof Activity ? ((Activity) context).getDisplay() : null;
        if (display == null) {
            return "API " + Build.VERSION.SDK_INT + ": no display";
        }
        Display.Mode current = display.getMode();
        StringBuilder rates = new StringBuilder();
        int count = 0;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() == current.getPhysicalWidth() && mode.getPhysicalHeight() == current.getPhysicalHeight()) {
                rates.append(count++ == 0 ? "" : "/").append(mode.getRefreshRate());
            }
        }
        return "API " + Build.VERSION.SDK_INT + ", " + count + " refresh rates: " + rates;
    }
}
