package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

import viewinsets.InsetsListener;
import viewinsets.InsetsSnapshot;

/** Sets (or, with null, removes) the window insets listener of a view. */
public final class ViewCompatHelper {
    private ViewCompatHelper() {
    }

    public static void setListener(View view, InsetsListener listener) {
        if (listener == null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view,
                (v, insets) -> listener.onApplyWindowInsets(v, new InsetsSnapshot(insets)).impl);
    }

    /** The same for a listener that already takes the library's insets type. */
    public static void setListener(View view, androidx.core.view.OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
