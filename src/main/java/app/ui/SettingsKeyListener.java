/*
 * Handles D-pad keys on the settings screen, with the behaviour chosen by mode. Mode 0 sends focus
 * back to the navigation when LEFT is pressed at the left edge of the settings panel. Any other
 * mode consumes RIGHT and schedules a focus restore.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsKeyListener implements View.OnKeyListener
{
    public final int mode;
    public final SettingsActivity settingsActivity;

    public SettingsKeyListener(SettingsActivity activity, int mode)
    {
        this.mode = mode;
        settingsActivity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        SettingsActivity activity = this.settingsActivity;
        switch (this.mode)
        {
            case 0:
            {
                // Only key-down is handled, so the matching key-up does not trigger a second move.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    View currentFocus = activity.getCurrentFocus();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentFocus != null)
                    {
                        FrameLayout panel = activity.settingsContainer;
                        // LEFT presses are handled only while focus sits inside the settings
                        // panel. Elsewhere they fall through to normal focus search.
                        if (panel != null && SettingsActivity.isDescendantOf(currentFocus, panel))
                        {
                            FrameLayout currentPanel = activity.settingsContainer;
                            boolean atLeftEdge;
                            if (currentPanel == null)
                            {
                                atLeftEdge = false;
                            }
                            else
                            {
                                // At the edge when nothing further left lies inside the panel
                                View next = currentFocus.focusSearch(View.FOCUS_LEFT);
                                atLeftEdge = next == null || !SettingsActivity.isDescendantOf(next, currentPanel);
                            }
                            // Returning true consumes the key, so the framework's own leftward
                            // focus move does not also run. Returning false leaves the key to the
                            // view's default handling.
                            if (atLeftEdge)
                            {
                                activity.restoreNavFocus(currentFocus);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            default:
            {
                // The RIGHT press is consumed, so the default focus move is replaced by
                // scheduleFocusRestore.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    activity.scheduleFocusRestore();
                    return true;
                }
                return false;
            }
        }
    }
}
