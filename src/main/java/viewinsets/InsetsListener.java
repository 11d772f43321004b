package viewinsets;

import android.view.View;

/** Receives the window insets dispatched to a view and returns the insets its children get. */
public interface InsetsListener {
    InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets);
}
