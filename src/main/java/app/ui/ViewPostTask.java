package app.ui;

import android.view.View;

/** Task posted to a view's queue; {@code kind} picks what it does once the view is laid out. */
public final class ViewPostTask implements Runnable {

    public final View view;
    public final int kind;

    public ViewPostTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            default:
                // A marquee title starts scrolling only once laid out while selected: re-select it.
                view.setSelected(false);
                view.setSelected(true);
                break;
        }
    }
}
