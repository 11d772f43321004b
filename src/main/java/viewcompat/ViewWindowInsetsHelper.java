package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Insets of the window a view is attached to. */
public final class ViewWindowInsetsHelper {
    private ViewWindowInsetsHelper() {
    }

    /** Null while the view is not attached. */
    public static InsetsSnapshot getRootWindowInsets(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null ? new InsetsSnapshot(insets) : null;
    }
}
