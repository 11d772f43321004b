package i;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** The activity side of the drawer toggle: its action bar (`r`, once C() found it) and themed context. */
public final class z_2 {
    private final AppCompatActivity activity;
    public b_2 r;

    public z_2(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Looks up the action bar if it is not known yet. */
    public void C() {
        if (r == null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                r = new b_2(actionBar);
            }
        }
    }

    /** The action bar's themed context, or the activity without an action bar. */
    public Context z() {
        C();
        return r != null ? r.a.getThemedContext() : activity;
    }
}
