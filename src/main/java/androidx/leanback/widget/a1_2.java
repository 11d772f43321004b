package androidx.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

/** Told when a grid has laid out a child. */
public interface a1_2 {
    void a(ViewGroup parent, View view, int position, long id);
}
