package i;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

/** The activity's action bar, as the drawer toggle uses it. */
public final class b_2 {
    public final ActionBar a;

    public b_2(ActionBar actionBar) {
        this.a = actionBar;
    }

    /** The display option flags (ActionBar.DISPLAY_*). */
    public int d() {
        return a.getDisplayOptions();
    }

    /** Sets the up indicator. */
    public void o(Drawable indicator) {
        a.setHomeAsUpIndicator(indicator);
    }

    /** Sets the up indicator's content description. */
    public void n(int contentDescription) {
        a.setHomeActionContentDescription(contentDescription);
    }
}
