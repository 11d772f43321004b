package app.ui;

import android.view.View;

/**
 * Variant 0 posts a restore task of kind 1 and other variants kind 2. Posting defers the restore
 * until the focus change has finished.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {

    public final int variant;
    public final ListSelectionController panel;

    public FocusChangeHandler(ListSelectionController panel, int variant) {
        this.variant = variant;
        this.panel = panel;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (variant) {
            case 0:
                ListSelectionController controller = panel;
                if (hasFocus) {
                    SelectionRestoreTask task = new SelectionRestoreTask(controller, 1);
                    controller.listView.post(task);
                }
                break;
            default:
                controller = panel;
                if (hasFocus) {
                    SelectionRestoreTask task = new SelectionRestoreTask(controller, 2);
                    controller.listView.post(task);
                }
                break;
        }
    }
}
