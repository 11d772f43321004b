package app.ui;

import android.view.View;

import com.albevo.wave_iptv.SettingsActivity;

/**
 * Focus of a menu item after the menu scrolled to it (kind 4). Dropped when a newer menu request
 * was made meanwhile; when the item is still not laid out, the selection is posted instead.
 */
public final class SettingsFocusRunnable implements Runnable {
    public final int request;
    public final int menuId;
    public final int kind;
    public final SettingsActivity activity;

    public SettingsFocusRunnable(int request, int menuId, int kind, SettingsActivity activity) {
        this.request = request;
        this.menuId = menuId;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (request != activity.navRequestCounter || activity.isFinishing()) {
            return;
        }
        View item = activity.findViewForMenuId(menuId);
        if (item != null) {
            SettingsActivity.makeFocusable(item);
            item.requestFocus();
        } else {
            activity.postMenuSelection(menuId);
        }
    }
}
