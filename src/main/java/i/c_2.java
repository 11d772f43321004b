package i;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** What a drawer toggle needs of the action bar: up indicator, its description, themed context. */
public interface c_2 {
    /** True when the navigation (home as up) is shown. */
    boolean d();

    /** The action bar's themed context. */
    Context k();

    /** Sets the up indicator and its content description. */
    void n(k.a_2 drawable, int contentDescription);

    /** The theme's up indicator. */
    Drawable r();

    /** Sets the up indicator's content description. */
    void s(int contentDescription);
}
