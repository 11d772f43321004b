package viewcompat;

import androidx.core.view.WindowInsetsCompat;

/** Window insets of a view at one moment. */
public final class InsetsSnapshot {
    public final WindowInsetsCompat insetsCompat;

    public InsetsSnapshot(WindowInsetsCompat insetsCompat) {
        this.insetsCompat = insetsCompat;
    }
}
