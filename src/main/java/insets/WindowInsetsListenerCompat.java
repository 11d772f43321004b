package insets;

import androidx.core.view.WindowInsetsCompat;

/** Window insets of a view as last dispatched to it. */
public final class WindowInsetsListenerCompat {
    public final WindowInsetsCompat compat;

    public WindowInsetsListenerCompat(WindowInsetsCompat compat) {
        this.compat = compat;
    }
}
