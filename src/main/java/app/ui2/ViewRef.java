package app.ui2;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a WeakReference to a View (nullable).
 */
public final class ViewRef {
    /**
     * Null when built from a null view, so callers must check both this field and get().
     */
    public final WeakReference<View> viewRef;

    public ViewRef(View referentView) {
        this.viewRef = referentView != null ? new WeakReference<>(referentView) : null;
    }
}
