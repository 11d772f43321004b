package app.ui;

import android.app.Activity;
import android.os.Build;
import android.view.Display;

/**
 * Whether the display of an activity can switch its refresh rate to the content frame rate
 * (Android 11+, more than one refresh rate in the display modes of the current resolution).
 */
public final class AutoFramerateState {
    public final Activity activity;

    public AutoFramerateState(Activity activity) {
        this.activity = activity;
    }

    public boolean isSupported() {
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        Display display = activity.getDisplay();
        if (display == null) {
            return false;
        }
        Display.Mode current = display.getMode();
        int rates = 0;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() == current.getPhysicalWidth()
                    && mode.getPhysicalHeight() == current.getPhysicalHeight()) {
                rates++;
            }
        }
        return rates > 1;
    }
}
