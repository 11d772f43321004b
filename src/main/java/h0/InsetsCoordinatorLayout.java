package h0;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** A coordinator that keeps the last window insets it got (`q`) and whether a top inset is drawn (`r`). */
public class InsetsCoordinatorLayout extends CoordinatorLayout {
    public v0.t1_2 q;
    public boolean r;

    public InsetsCoordinatorLayout(Context context) {
        super(context);
    }

    public InsetsCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
