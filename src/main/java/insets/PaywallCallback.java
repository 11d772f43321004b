package insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/** Sets (or, with null, removes) the window insets listener of a view and remembers it in WindowInsetsCompatHelper. */
public final class PaywallCallback {
    private PaywallCallback() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        if (listener != null) {
            WindowInsetsCompatHelper.viewMap.put(view, listener);
        } else {
            WindowInsetsCompatHelper.viewMap.remove(view);
        }
    }
}
