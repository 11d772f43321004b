/*
 * Runs a deferred focus step for the films group list. Kind 0 delegates to the activity's
 * focusPosition with the stored manager and position. Any other kind requests focus on the view at
 * that position, falling back to the group recycler itself when no view exists there.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsScrollFocusRunnable implements Runnable {
    public final FilmsActivity activity;
    public final LinearLayoutManager manager;
    public final int position;
    public final int kind;

    public FilmsScrollFocusRunnable(FilmsActivity activity, LinearLayoutManager manager, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.manager = manager;
        this.position = position;
    }

    @Override
    public final void run() {
        int position = this.position;
        LinearLayoutManager manager = this.manager;
        FilmsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                activity.focusPosition(manager, position);
                return;
            }
            default: {
                DecelerateInterpolator i2 = FilmsActivity.decelerateInterpolator;
                View view = manager.findViewByPosition(position);
                // The recycler is the fallback when the item is off screen or not yet laid out, so
                // focus still lands inside the list rather than staying elsewhere.
                if (view != null) {
                    view.requestFocus();

                } else {
                    activity.groupRecycler.requestFocus();
                }
                return;
            }
        }
    }
}
