/*
 * Keeps the behavior's registered sheet callbacks in step with the list a0_3: adding to the list
 * registers a callback, and removing it unregisters it.
 */
package g7;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/** Bottom sheet behavior whose callbacks are listed in `a0_3`: adding or removing there registers them. */
public class SheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public final ArrayList<BottomSheetCallback> a0_3 = new ArrayList<BottomSheetCallback>() {
        @Override
        public boolean add(BottomSheetCallback callback) {
            addBottomSheetCallback(callback);
            return super.add(callback);
        }

        @Override
        public boolean remove(Object callback) {
            // Any other object is only looked for in the list; the behavior is not asked to
            // unregister it.
            if (callback instanceof BottomSheetCallback) {
                removeBottomSheetCallback((BottomSheetCallback) callback);
            }
            return super.remove(callback);
        }
    };
}
