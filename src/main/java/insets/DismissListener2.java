package insets;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Asks for the window insets of a view now, or as soon as it is attached. */
public final class DismissListener2 {
    private DismissListener2() {
    }

    public static void attach(View view) {
        if (view.isAttachedToWindow()) {
            ViewCompat.requestApplyInsets(view);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
