package androidx.leanback.widget;

import android.graphics.Rect;
import android.view.View;

/** Child focus events of a frame layout. */
public interface g_2 {
    /** Offers focus to the descendants; true when one took it. */
    boolean g(int direction, Rect previouslyFocusedRect);

    /** A child asked for focus. */
    void j(View child);
}
