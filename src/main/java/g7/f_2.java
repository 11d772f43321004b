/*
 * Builds a dialog whose content sits in a frame inside a coordinator root, and that frame is
 * driven as a bottom sheet by its behavior.
 */
package g7;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** A bottom sheet dialog: the sheet view `l`, its behavior `f` and the edge-to-edge callback `p`. */
public class f_2 extends AppCompatDialog {
    public final FrameLayout l;
    public final SheetBehavior<FrameLayout> f = new SheetBehavior<>();
    /**
     * p stays null until a caller sets it; the constructor does not create it.
     */
    public e_2 p;

    public f_2(Context context, View content) {
        super(context);
        CoordinatorLayout root = new CoordinatorLayout(context);
        l = new FrameLayout(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The frame is as tall as its content; callbacks for this sheet go through f.a0_3.
        params.setBehavior(f);
        root.addView(l, params);
        l.addView(content);
        setContentView(root);
    }
}
