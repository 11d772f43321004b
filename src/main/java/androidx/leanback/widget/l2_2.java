package androidx.leanback.widget;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/** Saved view states of a grid's children, by position (`d`, null when states are not kept). */
public final class l2_2 {
    public w.k_2 d;

    /** Keeps up to limit states; 0 keeps none. */
    public void a(int limit) {
        d = limit > 0 ? new w.k_2(limit) : null;
    }

    /** Saves the view's state under its position. */
    public void b(View view, int position) {
        if (d != null) {
            SparseArray<Parcelable> state = new SparseArray<>();
            view.saveHierarchyState(state);
            d.put(Integer.toString(position), state);
        }
    }
}
