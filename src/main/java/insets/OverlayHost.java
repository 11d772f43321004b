package insets;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Insets of the window a view is attached to. */
public final class OverlayHost {
    private OverlayHost() {
    }

    /** Null while the view is not attached. */
    public static WindowInsetsListenerCompat getInsets(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null ? new WindowInsetsListenerCompat(insets) : null;
    }
}
