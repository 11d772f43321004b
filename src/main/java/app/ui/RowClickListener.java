package app.ui;

import android.view.View;
import android.widget.CheckBox;

/**
 * A playlist row of the multi-playlist auto-update dialog. Kind 0: its name was clicked; kind 1:
 * the row itself. Either way the row's box flips, and its listener updates the schedule copy.
 */
public final class RowClickListener implements View.OnClickListener {
    public final AutoUpdateSettings schedule;
    public final CheckBox checkBox;
    public final int kind;

    public RowClickListener(AutoUpdateSettings schedule, CheckBox checkBox, int kind) {
        this.schedule = schedule;
        this.checkBox = checkBox;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                checkBox.toggle();
                break;
            default:
                // The row gives the focus to its box, so the D-pad stays on the row just used.
                checkBox.toggle();
                checkBox.requestFocus();
                break;
        }
    }
}
