/*
 * Click listener that flips the enabled flag on the AutoUpdateSettings it was given and copies the
 * new value into the checkbox. Both action codes run the same toggle.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

public final class CheckToggleListener implements View.OnClickListener {

    public final int action;

    public final AutoUpdateSettings state;
    public final CheckBox checkBox;

    public CheckToggleListener(AutoUpdateSettings autoUpdateSettings, CheckBox checkBox, int id) {
        this.action = id;
        this.state = autoUpdateSettings;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        // The new value comes from the settings object, not from the checkbox, so the box follows
        // the stored flag. Two clicks return both to where they started.
        switch (this.action) {
            case 0:
                boolean enabled = !this.state.enabled;
                this.state.enabled = enabled;
                this.checkBox.setChecked(enabled);
                return;
            default:
                boolean enabled2 = !this.state.enabled;
                this.state.enabled = enabled2;
                this.checkBox.setChecked(enabled2);
                return;
        }
    }
}
