package v0;

import android.view.View;

/** Applies window insets to a view and returns the insets left. */
public interface u_2 {
    t1_2 w(View view, t1_2 insets);
}
