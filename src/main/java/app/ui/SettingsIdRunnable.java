package app.ui;

import android.view.View;

import com.albevo.wave_iptv.SettingsActivity;

/**
 * Deferred steps of SettingsActivity, each a retry one frame (or 80 ms) later. Kind 0: focus the
 * content again, else the view that had focus (id). Kinds 1 and 2: scroll the menu to item id.
 * Kinds 3 and 4: check menu item id.
 */
public final class SettingsIdRunnable implements Runnable {
    public final SettingsActivity activity;
    public final int id;
    public final int kind;

    public SettingsIdRunnable(SettingsActivity activity, int id, int kind) {
        this.activity = activity;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 0: {
                if (activity.requestContentFocus()) {
                    return;
                }
                View anchor = id != View.NO_ID ? activity.findViewById(id) : null;
                if (anchor != null && SettingsActivity.isFocusableVisible(anchor)) {
                    anchor.requestFocus();
                }
                break;
            }
            case 1:
            case 2:
                activity.scrollToMenuItem(id);
                break;
            default:
                activity.setCheckedMenuItem(id);
                break;
        }
    }
}
