package components;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Remembers the last focused view of each screen area, so focus can be given back to it.
 */
public final class FocusHelper {

    private final HashMap<String, WeakReference<View>> lastFocused = new HashMap<>();

    public void remember(String area, View view) {
        lastFocused.put(area, new WeakReference<>(view));
    }

    /** Gives the focus back to the remembered view of the area; false when it is gone. */
    public boolean restore(String area) {
        WeakReference<View> ref = lastFocused.get(area);
        View view = ref != null ? ref.get() : null;
        return view != null && view.isAttachedToWindow() && view.requestFocus();
    }
}
