package v0;

import androidx.core.view.WindowInsetsCompat;

/** Window insets as a view receives them; `a` holds them. */
public final class t1_2 {
    public final r1_2 a;

    public t1_2(WindowInsetsCompat insets) {
        this.a = new r1_2(insets);
    }

    /** Top system window inset in pixels. */
    public int d() {
        return a.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof t1_2 && a.insets.equals(((t1_2) other).a.insets);
    }

    @Override
    public int hashCode() {
        return a.insets.hashCode();
    }
}
