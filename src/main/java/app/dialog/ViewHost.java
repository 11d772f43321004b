package app.dialog;

import android.view.View;

/**
 * Holds the view an animation or delegate works on. The view can be swapped (for example when a
 * dialog's content is re-inflated), so holders keep this object and read {@code view} each time.
 */
public final class ViewHost {

    public View view;

    public ViewHost(View view) {
        this.view = view;
    }
}
