/*
 * A dialog item listener that takes the count at the clicked index of values and stores it in the
 * shared preferences. Mode picks the key: favorites_max_count for mode 0, history_max_count for
 * any other mode. The same number is then written into label.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Stores the picked favorites (mode 0) or history maximum count and shows it in the label.
 */
public final class MaxCountPickerListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final int[] values;
    public final SharedPreferences prefs;
    public final TextView label;

    public MaxCountPickerListener(int[] values, SharedPreferences prefs, TextView label, int mode) {
        this.mode = mode;
        this.values = values;
        this.prefs = prefs;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // which indexes values directly, so values needs one entry per dialog item: with
                // values {10, 20, 50}, which 1 stores and shows 20.
                int favoritesCount = this.values[which];
                // apply() writes asynchronously, so the label is updated without waiting for the
                // write to reach storage.
                this.prefs.edit().putInt("favorites_max_count", favoritesCount).apply();
                this.label.setText(String.valueOf(favoritesCount));
                return;
            default:
                int historyCount = this.values[which];
                this.prefs.edit().putInt("history_max_count", historyCount).apply();
                this.label.setText(String.valueOf(historyCount));
                return;
        }
    }
}
