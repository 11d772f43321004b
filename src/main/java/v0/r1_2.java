package v0;

import androidx.core.view.WindowInsetsCompat;

/** The insets behind a t1_2: the window's insets and whether they are consumed. */
public final class r1_2 {
    public final WindowInsetsCompat insets;

    public r1_2(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /** True when the insets are consumed. */
    public boolean m() {
        return insets.isConsumed();
    }
}
