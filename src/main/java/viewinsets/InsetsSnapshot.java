package viewinsets;

import androidx.core.view.WindowInsetsCompat;

/** Window insets handed to an InsetsListener. */
public final class InsetsSnapshot {
    public final WindowInsetsCompat impl;

    public InsetsSnapshot(WindowInsetsCompat impl) {
        this.impl = impl;
    }
}
