package app.ui;

import android.content.ContextWrapper;
import android.view.View;


import com.albevo.wave_iptv.SettingsActivity;

/**
 * Runnable générique : 0 = nouvelle tentative de focus d'un élément de menu dans SettingsActivity.
 * (The other kind, WorkManager's SystemForegroundService start through its internal API classes,
 * is the library's own; no project code builds it.)
 */
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final ContextWrapper context;
    public final int arg;
    public final Object payload;
    public final int code;

    /**
     * The meaning of the fields depends on kind. For 0 they are a request counter, an int[1] retry
     * counter and a menu id. Otherwise they are a notification id and a Notification, and code is
     * passed on only from SDK 29.
     */
    public DeferredRunnable(ContextWrapper context, int arg, Object payload, int code, int kind) {
        this.kind = kind;
        this.context = context;
        this.arg = arg;
        this.payload = payload;
        this.code = code;
    }

    @Override
    public final void run() {
        ContextWrapper context = this.context;
        int arg = this.arg;
        Object payload = this.payload;
        int code = this.code;
        switch (kind) {
            case 0:
                SettingsActivity settings = (SettingsActivity) context;
                // A newer navigation request or a gone activity cancels this attempt.
                if (arg != settings.navRequestCounter || settings.isActivityGone()) {
                    break;
                }
                // Attend que la vue de navigation soit attachée et visible avant de tenter le focus.
                int retry = ((int[]) payload)[0];
                if (!settings.navigationView.isAttachedToWindow() ||
                    !settings.navigationView.isShown()) {
                    // There are at most 6 retries with growing delays of 80, 160, up to 480 ms, or
                    // 1680 ms in all. After the last one the attempt stops silently.
                    if (retry < 6) {
                        retry = retry + 1;
                        ((int[]) payload)[0] = retry;
                        settings.navigationView.postDelayed(this, (long)(retry * 80));
                    }
                    return;
                }

                View target = settings.findViewForMenuId(code);
                if (target != null) {
                    SettingsActivity.makeFocusable(target);
                    target.requestFocus();
                    // The focus has reached the menu item: menu selections open screens again.
                    settings.isPending = false;
                } else {
                    // If the item view does not exist yet, the menu is scrolled toward it and the
                    // attempt is retried with the same backoff.
                    settings.scrollToMenuItem(code);
                    if (retry < 6) {
                        retry = retry + 1;
                        ((int[]) payload)[0] = retry;
                        settings.navigationView.postDelayed(this, (long)(retry * 80));
                    }
                }
                break;
        }
    }
}
