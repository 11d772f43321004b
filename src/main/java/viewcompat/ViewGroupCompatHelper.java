package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Asks the window to dispatch its insets to a view again. */
public final class ViewGroupCompatHelper {
    private ViewGroupCompatHelper() {
    }

    public static void requestApplyInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
