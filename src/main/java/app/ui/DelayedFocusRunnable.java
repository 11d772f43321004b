package app.ui;

import android.view.View;

/**
 * A delayed focus step. With a section row of the global search it is the next attempt of
 * focusItemAt (attempt + 1); with a view and a kind it simply asks that view for focus.
 */
public final class DelayedFocusRunnable implements Runnable {
    public final Object target;
    public final int position;
    public final boolean smooth;
    public final int attempt;

    public DelayedFocusRunnable(GlobalSearchSectionViewHolder holder, int position, boolean smooth, int attempt) {
        this.target = holder;
        this.position = position;
        this.smooth = smooth;
        this.attempt = attempt;
    }

    public DelayedFocusRunnable(View view, int kind) {
        this.target = view;
        this.position = kind;
        this.smooth = false;
        this.attempt = 0;
    }

    @Override
    public void run() {
        if (target instanceof GlobalSearchSectionViewHolder) {
            ((GlobalSearchSectionViewHolder) target).focusItemAt(position, attempt + 1, smooth);
        } else if (target instanceof View) {
            View view = (View) target;
            if (view.isShown() && view.isFocusable()) {
                view.requestFocus();
            }
        }
    }
}
