package insets;

import android.view.View;

import java.util.WeakHashMap;

/** Views whose window insets a screen follows, with the listener each got (weakly held). */
public final class WindowInsetsCompatHelper {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private WindowInsetsCompatHelper() {
    }
}
