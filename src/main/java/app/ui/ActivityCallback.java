package app.ui;

import android.app.Activity;

/**
 * Selection callback target of a list: the activity that receives the chosen items. The list's
 * selection handler keeps it, and item selectors hand each selected item to {@code activity}.
 */
public class ActivityCallback {

    public final Activity activity;

    public ActivityCallback(Activity activity) {
        this.activity = activity;
    }
}
