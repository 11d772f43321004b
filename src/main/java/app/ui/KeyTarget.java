package app.ui;

import android.view.View;

/**
 * Row of the group navigator (KeyNavigator): a group name whose selected state follows the
 * selection and the focus.
 */
public class KeyTarget extends GroupViewHolder3 {
    public KeyTarget(View itemView) {
        super(itemView);
    }
}
