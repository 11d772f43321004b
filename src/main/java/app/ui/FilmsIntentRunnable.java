/*
 * Starts the stored intent from a films screen for a result, and kind picks the request code. Kind
 * 0 records the focused grid position and resets the focus and filter state, then uses request
 * code 1. Every other kind uses request code 3.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Runnable that starts {@link #intent} for a result from FilmsActivity; kind 0 first
 * remembers the position of the focused item.
 */
public final class FilmsIntentRunnable implements Runnable {

    public final int kind;
    public final FilmsActivity activity;
    public final Intent intent;

    /** @param kind selects which startActivityForResult call to use for this variant. */
    public FilmsIntentRunnable(FilmsActivity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Intent intent = this.intent;
        switch (kind) {
            case 0: {
                View child = activity.recyclerView.getFocusedChild();
                if (child != null) {
                    // The focused child's absolute adapter position is saved in dirtyCount. When
                    // no child has focus, dirtyCount keeps its previous value.
                    activity.dirtyCount = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
                }
                activity.focusedView = null;
                activity.filterActive = true;
                activity.startActivityForResult(intent, 1);
                return;
            }
            case 1: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                // Kind 1 and every higher kind launch the same way, with request code 3.
                activity.startActivityForResult(intent, 3);
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                activity.startActivityForResult(intent, 3);
                return;
            }
        }
    }
}
