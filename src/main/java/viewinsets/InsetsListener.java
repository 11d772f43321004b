package viewinsets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Receives the window insets dispatched to a view and returns the insets its children get. */
public interface InsetsListener extends OnApplyWindowInsetsListener {
    InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets);

    /** The library's form: the insets go through the snapshot form and come back unwrapped. */
    @Override
    default WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return onApplyWindowInsets(view, new InsetsSnapshot(insets)).impl;
    }
}
