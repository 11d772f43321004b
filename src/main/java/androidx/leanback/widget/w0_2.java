package androidx.leanback.widget;

import android.util.SparseArray;

/** Alignment facet providers (q_2) by view type, for items whose holder has none. */
public final class w0_2 {
    public final SparseArray<q_2> f = new SparseArray<>();

    /** Sets the provider for viewType. */
    public void b(int viewType, q_2 provider) {
        f.put(viewType, provider);
    }
}
