/*
 * Handles a click in a choice dialog for MyWaveFragment. Once the debounce time has passed, a
 * click on a valid index sets selected[0] and passes the chosen option to the callback. The
 * single-element array lets the code that shares it see afterwards that a choice was made.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.SystemClock;

import com.albevo.wave_iptv.MyWaveFragment;

import java.util.List;

public final class GroupChoiceClickListener implements DialogInterface.OnClickListener {
    public final MyWaveFragment fragment;
    public final long debounceUntil;
    public final List options;
    public final boolean[] selected;
    public final ResultCallback3 callback;

    public GroupChoiceClickListener(MyWaveFragment fragment, long debounceUntil, List options, boolean[] selected, ResultCallback3 callback) {
        this.fragment = fragment;
        this.debounceUntil = debounceUntil;
        this.options = options;
        this.selected = selected;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long debounceUntil = this.debounceUntil;
        List options = this.options;
        // A debounceUntil of zero or less disables the debounce. Otherwise, clicks before that
        // uptime are ignored; for example, with debounceUntil 5000, a click at uptime 4990 is
        // dropped.
        if (debounceUntil <= 0 || SystemClock.uptimeMillis() >= debounceUntil) {

            // Indices outside 0..size-1 are ignored, so negative values, such as the
            // DialogInterface button constants, never reach the callback.
            if (which >= 0) {

                if (which < options.size()) {
                    this.selected[0] = true;
                    Object item = options.get(which);
                    this.callback.onResult(item);
                    return;
                }
            }
        }
    }
}
