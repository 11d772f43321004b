package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Key listener for vertical navigation and focus redirection.
 *
 * Mode 0: DPAD_UP / DPAD_DOWN on an item of a RecyclerView hosted by FilmsActivity
 *   is delegated to the activity's vertical navigation handler.
 *
 * Other modes: DPAD_UP moves focus to the host view and consumes the event.
 */
public final class FocusKeyListener implements View.OnKeyListener {
    public final int mode;
    public final View host;

    public FocusKeyListener(View host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled; key-up returns false so other listeners still receive it.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // Non-zero modes consume DPAD_UP only; every other key passes through.
        if (mode != 0) {
            // Focus redirect to the host view
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                host.requestFocus();
                return true;
            }
            return false;
        }

        // Mode 0: vertical navigation handled by FilmsActivity
        RecyclerView filmographyRecycler =
                (v.getParent() instanceof RecyclerView) ? (RecyclerView) v.getParent() : null;
        FilmsActivity activity = (host.getContext() instanceof FilmsActivity)
                ? (FilmsActivity) host.getContext() : null;

        // Without a RecyclerView parent or a FilmsActivity context, the key is left unhandled.
        if (filmographyRecycler == null || activity == null) return false;
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;

        return activity.handleVerticalNavigation(filmographyRecycler, keyCode);
    }
}
